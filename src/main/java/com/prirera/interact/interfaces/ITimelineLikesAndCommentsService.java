/*
 * Changes comments and likes on timeline items. Adding or deleting a comment yields a TimelineItem
 * task, and liking or unliking a comment yields a comment-item task. Liking or unliking a whole
 * timeline item returns nothing.
 */
package com.prirera.interact.interfaces;

import bolts.Task;

import com.prirera.interact.models.TimelineItem;
import com.prirera.interact.timeline.postExpanded.models.PostExpandedCommentItem;

public interface ITimelineLikesAndCommentsService {

    Task<TimelineItem> deleteComment(TimelineItem item, int commentActionId);

    Task<TimelineItem> addComment(TimelineItem post, String text);

    Task<PostExpandedCommentItem> likeComment(PostExpandedCommentItem commentItem);

    void likeItem(TimelineItem timelineItem);

    Task<PostExpandedCommentItem> unlikeComment(PostExpandedCommentItem commentItem);

    void unlikeItem(TimelineItem timelineItem);
}
