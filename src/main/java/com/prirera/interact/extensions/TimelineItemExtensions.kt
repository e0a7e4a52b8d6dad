/*
 * Extension helpers that use FilesHelper to sort a timeline item's attachments into raster images
 * (media) and other documents. They also build the item's likes-and-comments text from its
 * permissions, using the Android context obtained through the service locator.
 */
package com.prirera.interact.extensions

import com.prirera.interact.ServiceLocator
import com.prirera.interact.helpers.FilesHelper
import com.prirera.interact.helpers.LikesCommentsHelper
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.models.TimelineItem

// Items without files count as true; otherwise compares against the last media file.
fun TimelineItem.isThisTheLastMediaItem(attachmentId: Int): Boolean{
    if(files.isNullOrEmpty()) return true
    return attachmentId == files!!.last { FilesHelper.isRasterImageFile(it.extension) }.attachmentId
}

fun TimelineItem.containsMediaItems(): Boolean{
    if(files.isNullOrEmpty()) return false
    return files!!.any { FilesHelper.isRasterImageFile(it.extension)}
}

fun TimelineItem.containsDocumentItems(): Boolean{
    if(files.isNullOrEmpty()) return false
    return files!!.any { !FilesHelper.isRasterImageFile(it.extension)}
}

fun TimelineItem.likesAndComments(): String{
    val ctx = ServiceLocator.Instance.require(IContextService::class.java).context
    // For example, canLike true and canComment false gives only the like count text, while both
    // false gives an empty string.
    return when {
        canLike && canComment -> LikesCommentsHelper.summarizeTimeline(this, ctx)
        canLike -> LikesCommentsHelper.appendLikes(likeCount, ctx, "", true)
        canComment -> LikesCommentsHelper.appendComments(commentCount, ctx, "", true)
        else -> ""
    }
}
