/*
 * Prepares an upload from a possibly null Uri. It then uploads timeline posts, with or without
 * attachments, and blog comment attachments, reporting each outcome to a result receiver.
 */
package com.prirera.interact.interfaces

import android.net.Uri
import com.prirera.interact.models.PrepareUploadResult

interface IUploadService {
    fun prepareUpload(uri: Uri?): PrepareUploadResult

    fun uploadTimelinePostWithAttachments(attachments: List<Any>, postText: String, receiver: IUploadResultReceiver)

    fun uploadBlogCommentAttachments(attachments: List<Any>, blogPostId: Int, blogPostCommentId: Int, receiver: IUploadResultReceiver)

    fun uploadTimelinePost(postText: String, receiver: IUploadResultReceiver)
}
