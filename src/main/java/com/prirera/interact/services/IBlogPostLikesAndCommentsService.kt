/*
 * Declares like, unlike, comment and reply actions on blog posts and their comments. Every method
 * returns nothing, and reply likes take the parent comment id as a separate String.
 */
package com.prirera.interact.services

import com.prirera.interact.blogs.BlogPostItem
import com.prirera.interact.blogs.comments.models.BlogComment
import com.prirera.interact.blogs.comments.models.BlogCommentReply
import com.prirera.interact.interfaces.IUploadResultReceiver
import java.io.File

interface IBlogPostLikesAndCommentsService {
    fun addLike(item: BlogPostItem)
    /**
     * Only this method takes files and an IUploadResultReceiver, which is the sole means here of
     * passing an outcome back.
     */
    fun addCommentWithAttachments(blogPost: BlogPostItem, messageBody: String, filePaths: ArrayList<File>, observer: IUploadResultReceiver)
    fun removeLike(item: BlogPostItem)
    fun likeComment(blogComment: BlogComment)
    fun replyToComment(comment: BlogComment, message: String)
    fun likeReply(commentId: String, blogCommentReply: BlogCommentReply)
    fun unlikeComment(blogComment: BlogComment)
    fun unlikeReply(commentId: String, blogCommentReply: BlogCommentReply)
}
