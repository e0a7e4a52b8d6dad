/*
 * Applies like, unlike, add-comment and delete-comment actions to timeline items and their
 * comments by sending a request and updating the local model. Item likes are updated
 * optimistically: the item is changed and a TimelineItemChangedEvent is posted on the bus at once,
 * without waiting for the request, whose response is ignored. Comment likes, added comments and
 * deleted comments instead return a Bolts Task that is completed through ContinueWithSuccess
 * wrapping a TaskCompletionSource, and their model changes happen inside that continuation. Adding
 * and deleting a comment work on a copy of the item and post a CommentChange event carrying that
 * copy.
 */
package com.prirera.interact.services

import bolts.Task
import bolts.TaskCompletionSource
import com.prirera.interact.ServiceLocator
import com.prirera.interact.events.TimelineItemChangedEvent
import com.prirera.interact.helpers.ContinueWithSuccess
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.interfaces.IPersonService
import com.prirera.interact.interfaces.ITimelineLikesAndCommentsService
import com.prirera.interact.models.PersonLike
import com.prirera.interact.models.TimelineItem
import com.prirera.interact.models.timeline.DeleteTimelinePost
import com.prirera.interact.models.timeline.LikeTimeline
import com.prirera.interact.models.timeline.UnlikeTimeline
import com.prirera.interact.timeline.postExpanded.models.PostExpandedCommentItem
import com.prirera.interact.timeline.postExpanded.models.PostTimelineComment
import com.squareup.otto.Bus
import java.util.Locale

class TimelineLikesAndCommentsService : ITimelineLikesAndCommentsService {

    /**
     * Looked up once, when the service is constructed, so the bus and person service must already
     * be registered with ServiceLocator.
     */
    private val bus: Bus = ServiceLocator.Instance.require(Bus::class.java)
    private val personService: IPersonService = ServiceLocator.Instance.require(IPersonService::class.java)

    override fun unlikeItem(item: TimelineItem) {
        val unlikeTimeline = UnlikeTimeline()
        unlikeTimeline.get(item.id).onSuccess { _ ->
            // the response is ignored
        }

        // The unlike request is always sent, but the counters change only if the item was liked,
        // so a repeat call can't lower the count twice. For example, likeCount 5 with isLikedByMe
        // true becomes 4 and false, and a second call leaves it at 4.
        if (item.isLikedByMe) {
            item.isLikedByMe = false
            item.likeCount--

            item
                    .personLikes
                    ?.firstOrNull { it.personId == personService.getCurrentPerson().id }
                    ?.let {
                        // Removes the current person's entry, matched by personId. If the list is
                        // null or has no such entry, nothing is removed.
                        item.personLikes!!.remove(it)
                    }
        }

        // Posted even when the item state did not change.
        bus.post(TimelineItemChangedEvent(item, TimelineItemChangedEvent.Type.LikeChange))
    }

    override fun likeItem(item: TimelineItem) {
        // Mirrors unlikeItem, so likeCount rises only once however often this is called.
        if (item.isLikedByMe.not()) {
            item.isLikedByMe = true
            item.likeCount++

            if (item.personLikes != null) {
                personService.getCurrentPerson()?.let {
                    // Skips the add if the current person is already listed, so the list never
                    // gets a duplicate entry for them.
                    if (item.personLikes!!.none { like -> like.personId == it.id }) {
                        item.personLikes!!.add(PersonLike(it.id, it.assetId, it.fullName!!))
                    }
                }
            }
        }

        // The request is sent after the local update, and even when the item was already liked.
        val likeTimeline = LikeTimeline()
        likeTimeline.get(item.id).onSuccess { _ ->
            // the response is ignored
        }

        bus.post(TimelineItemChangedEvent(item, TimelineItemChangedEvent.Type.LikeChange))
    }

    override fun unlikeComment(item: PostExpandedCommentItem): Task<PostExpandedCommentItem> {
        val command = TaskCompletionSource<PostExpandedCommentItem>()

        UnlikeTimeline()
                .get(item.actionId.toString())
                .continueWith(ContinueWithSuccess(command) {
                    // Runs in the request's continuation, and the flag check keeps the likes count
                    // from dropping twice.
                    if (item.isLikedByMe) {
                        item.isLikedByMe = false
                        item.likes = item.likes - 1
                    }

                    item
                })

        return command.task
    }

    override fun addComment(item: TimelineItem, comment: String): Task<TimelineItem> {
        val command = TaskCompletionSource<TimelineItem>()

        val task = PostTimelineComment()
                .get(item.id, comment)

        task
                .onSuccess(ContinueWithSuccess(command) {
                    // The counts and like state come from the server result, set on a copy, so the
                    // passed item is not changed here.
                    val itemClone = item.copy()
                    itemClone.likeCount = task.result.likeCount
                    itemClone.commentCount = task.result.commentCount
                    itemClone.isLikedByMe = task.result.isLikedByMe

                    // The analytics service is resolved on every successful comment.
                    val analyticsService = ServiceLocator.Instance.require(IAnalyticsService::class.java)
                    analyticsService.trackTimelineComment(item.id)

                    bus.post(TimelineItemChangedEvent(itemClone, TimelineItemChangedEvent.Type.CommentChange))

                    itemClone
                })

        return command.task
    }

    override fun deleteComment(item: TimelineItem, commentActionId: Int): Task<TimelineItem> {
        val command: TaskCompletionSource<TimelineItem> = TaskCompletionSource()

        // Locale.ENGLISH keeps the digits ASCII whatever the device locale is, so 42 is always
        // sent as "42".
        DeleteTimelinePost()
            .get(String.format(Locale.ENGLISH, "%d", commentActionId))
            .continueWith(ContinueWithSuccess(command) { task ->
                val data = item.copy()
                // The count is decremented locally and not read back from the server.
                data.commentCount--

                bus.post(TimelineItemChangedEvent(data, TimelineItemChangedEvent.Type.CommentChange))

                data
            })

        return command.task
    }

    override fun likeComment(item: PostExpandedCommentItem): Task<PostExpandedCommentItem> {
        val command = TaskCompletionSource<PostExpandedCommentItem>()

        LikeTimeline()
                .get(item.actionId.toString())
                .continueWith(ContinueWithSuccess(command) {
                    // Mirrors unlikeComment, so the likes count rises only once.
                    if (item.isLikedByMe.not()) {
                        item.isLikedByMe = true
                        item.likes = item.likes + 1
                    }

                    item
                })

        return command.task
    }

}
