/*
 * Handles likes, unlikes, comments and replies on blog posts and their comments by sending
 * requests through the request classes. Post likes change the local BlogPostItem first and post a
 * bus event at once, without waiting for the server. New comments and replies post their events
 * two seconds after the server accepts them. The bus and the upload service are fetched from
 * ServiceLocator when the service is built, so both must be registered before that.
 */
package com.prirera.interact.services

import android.os.Handler
import bolts.Continuation
import bolts.TaskCompletionSource
import com.prirera.interact.ServiceLocator
import com.prirera.interact.blogs.BlogPostItem
import com.prirera.interact.blogs.LikeBlogPostItem
import com.prirera.interact.blogs.UnLikeBlogPostItem
import com.prirera.interact.blogs.comments.models.BlogComment
import com.prirera.interact.blogs.comments.models.BlogCommentReply
import com.prirera.interact.blogs.comments.models.LikeBlogPostComment
import com.prirera.interact.blogs.comments.models.LikeBlogPostCommentReply
import com.prirera.interact.blogs.comments.models.UnLikeBlogPostComment
import com.prirera.interact.blogs.comments.models.UnLikeBlogPostCommentReply
import com.prirera.interact.composerPostText.models.AddBlogPostComment
import com.prirera.interact.composerPostText.models.AddBlogPostCommentReply
import com.prirera.interact.composerPostText.models.BlogPostCommentBody
import com.prirera.interact.composerPostText.models.BlogPostCommentReplyBody
import com.prirera.interact.events.BlogPostCommentReplyChangedEvent
import com.prirera.interact.events.BlogPostItemChangedEvent
import com.prirera.interact.helpers.ContinueWithSuccess
import com.prirera.interact.interfaces.IUploadResultReceiver
import com.prirera.interact.interfaces.IUploadService
import com.squareup.otto.Bus
import java.io.File
import java.util.ArrayList

class BlogPostLikesAndCommentsService : IBlogPostLikesAndCommentsService {
    private val bus: Bus = ServiceLocator.Instance.require(Bus::class.java)
    private val uploadService: IUploadService = ServiceLocator.Instance.require(IUploadService::class.java)

    override fun removeLike(item: BlogPostItem) {
        // The isLiked guard keeps the count from dropping twice. With 5 likes and isLiked true, a
        // first call leaves 4, and a second call still leaves 4 and only resends the request.
        if (item.isLiked) {
            item.isLiked = false
            item.stats.likes--
        }

        // The request's result is ignored, and the event below is posted right away, before the
        // request completes.
        UnLikeBlogPostItem().get(item.blogId.toString(), item.postId.toString()).onSuccess {
            // Do nothing
        }

        bus.post(BlogPostItemChangedEvent(BlogPostItem.toContentItem(item), BlogPostItemChangedEvent.Type.LikeChange))
    }

    override fun addLike(item: BlogPostItem) {
        // This mirrors removeLike: a repeated call sends the request again but doesn't raise the
        // count a second time.
        if (!item.isLiked) {
            item.isLiked = true
            item.stats.likes++
        }

        LikeBlogPostItem().get(item.blogId.toString(), item.postId.toString()).onSuccess {
            // Do nothing
        }

        bus.post(BlogPostItemChangedEvent(BlogPostItem.toContentItem(item), BlogPostItemChangedEvent.Type.LikeChange))
    }

    override fun addCommentWithAttachments(
            item: BlogPostItem,
            comment: String,
            attachmentFiles: ArrayList<File>,
            receiver: IUploadResultReceiver) {
        val source = TaskCompletionSource<Any>()

        // The comment must be created first, because its returned actionId is needed to attach
        // files, so uploads can only start in the continuation.
        val task = AddBlogPostComment(BlogPostCommentBody(item.postId, comment)).get(item.blogId.toString(), item.postId.toString())

        task.continueWith(ContinueWithSuccess(source, object : ContinueWithSuccess.IContinueCallback<Any, AddBlogPostComment> {
            override fun convert(comment: AddBlogPostComment): Any {
                // The upload service is handed the receiver. With an empty list, only the text
                // comment exists.
                if (attachmentFiles.isNotEmpty()) uploadService.uploadBlogCommentAttachments(attachmentFiles, item.postId, comment.actionId, receiver)

                item.stats.comments++

                return Handler().postDelayed({
                    bus.post(BlogPostItemChangedEvent(BlogPostItem.toContentItem(item), BlogPostItemChangedEvent.Type.CommentChange))
                }, 2000)
            }
        }))
    }

    override fun unlikeComment(item: BlogComment) {
        // Comment and reply likes and unlikes only send the request: no local state changes and no
        // bus event is posted.
        UnLikeBlogPostComment().get("0", item.targetId.toString(), item.actionId.toString())
    }

    override fun unlikeReply(commentId: String, item: BlogCommentReply) {
        UnLikeBlogPostCommentReply().get("0", item.recipientId.toString(), commentId, item.actionId.toString())
    }

    override fun replyToComment(item: BlogComment, commentText: String) {
        // On success, a reply-changed event carrying the parent comment is posted after 2000 ms.
        // No counts are changed here.
        AddBlogPostCommentReply(BlogPostCommentReplyBody(item.targetId, commentText, item.actionId)).get("0", item.targetId.toString()).onSuccess(Continuation<AddBlogPostCommentReply?, Boolean> {
            Handler().postDelayed({
                bus.post(BlogPostCommentReplyChangedEvent(item, BlogPostCommentReplyChangedEvent.Type.CommentReplyChange))
            }, 2000)
        })
    }

    override fun likeComment(item: BlogComment) {
        LikeBlogPostComment().get("0", item.targetId.toString(), item.actionId.toString())
    }

    override fun likeReply(commentId: String, item: BlogCommentReply) {
        // A reply like needs the parent commentId as well as the reply's recipientId and actionId.
        LikeBlogPostCommentReply().get("0", item.recipientId.toString(), commentId, item.actionId.toString())
    }
}
