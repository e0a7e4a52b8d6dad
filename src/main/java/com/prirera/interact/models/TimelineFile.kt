/*
 * Describes a file attached to a timeline item, read from and written to JSON through AssetsHelper
 * and compared as an IComparable by its file GUID and data-class equality. Its URLs and its image
 * and video checks all rest on extension, which reads a null extensionParam as empty.
 */
package com.prirera.interact.models

import com.google.gson.annotations.SerializedName
import com.prirera.interact.helpers.AssetsHelper
import com.prirera.interact.helpers.FilesHelper
import com.prirera.interact.interfaces.IComparable

data class TimelineFile(
    @SerializedName("AttachmentId")
    val attachmentId: Int,

    @SerializedName("FileGuid")
    val fileGuid: String,

    @SerializedName("Path")
    val path: String,

    @SerializedName("Title")
    var titleParam: String,

    @SerializedName("Size")
    val size: Long,

    @SerializedName("Extension")
    var extensionParam: String?,

    @SerializedName("ObjectId")
    val objectId: Int,

    @SerializedName("ObjectTypeId")
    val objectTypeId: Int): IComparable {
    companion object {
        fun fromJson(json: String?): TimelineFile? {
            return AssetsHelper.fromJson(json, TimelineFile::class.java)
        }
    }

    val thumbnailUrl: String get() {
        return if(FilesHelper.isImageFile(extension)) "/api/asset/timeline/${fileGuid}?size=4" else ""
    }

    val extension: String get() {
        return this.extensionParam ?: ""
    }

    /**
     * Data-class equals covers every constructor property, including titleParam and
     * extensionParam, which normaliseName can change.
     */
    override fun contentsEquals(other: IComparable): Boolean {
        return this.equals(other)
    }

    override val id: String get() {
        return this.fileGuid
    }

    fun isImage(): Boolean {
        val mimeType = FilesHelper.getMimeType(extension)
        return FilesHelper.isImageMimeType(mimeType)
    }

    fun isVideo(): Boolean {
        val mimeType = FilesHelper.getMimeType(extension)
        return FilesHelper.isVideoMimeType(mimeType)
    }

    fun normaliseName() {
        // A null extension leaves the title untouched. When the title has a dot, the extension is
        // re-derived from it. Otherwise the extension is appended, e.g. "report" with ".pdf"
        // becomes "report.pdf", unless it is shorter than two characters or already ends the
        // title.
        if(this.extensionParam != null) {
            if(this.titleParam.contains(".")) {
                this.extensionParam = ".${FilesHelper.getFileExtension(this.titleParam)}"
            } else {
                val extension = this.extension

                if(extension.length > 1 && !titleParam.endsWith(extension)) {
                    this.titleParam += extension
                }
            }
        }
    }

    fun toJson(): String {
        return AssetsHelper.toJson(this)
    }

    fun getUrl(domain: String): String {
        // SVG images, matched case-insensitively, get no size parameter.
        val extraParam = if(isImage() && !extension.contains("svg", true)) "?size=6" else ""
        return "https://$domain/api/asset/timeline/$fileGuid$extraParam"
    }
}
