package com.prirera.interact.timeline.postExpanded.models

import com.prirera.interact.interfaces.IComparable
import com.prirera.interact.models.TimelineFile

/**
 * An attachment row of the expanded post. isSupportedMediaFile picks the media layout (raster
 * images) over the document layout.
 */
class PostExpandedAttachmentItem(
    val attachmentId: Int,
    val timelineFile: TimelineFile,
    val isSupportedMediaFile: Boolean
) : IComparable {

    override val id: String
        get() = attachmentId.toString()

    override fun contentsEquals(other: IComparable): Boolean {
        if (other !is PostExpandedAttachmentItem) return false
        return isSupportedMediaFile == other.isSupportedMediaFile
                && timelineFile.contentsEquals(other.timelineFile)
    }
}
