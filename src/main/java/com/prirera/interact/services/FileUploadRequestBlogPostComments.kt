/*
 * Bundles a task yielding a nullable AddBlogCommentAttachmentsMultiFileBody with its filename, the
 * name's hash and a retry count that can only be set privately.
 */
package com.prirera.interact.services

import bolts.Task
import com.prirera.interact.composerPostText.models.AddBlogCommentAttachmentsMultiFileBody

class FileUploadRequestBlogPostComments(
        val task: Task<AddBlogCommentAttachmentsMultiFileBody?>, val filename: String) {

    val filenameHash: Int = filename.hashCode()

    var retryCount : Int = 0
        private set
}
