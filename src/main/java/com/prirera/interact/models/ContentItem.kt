/*
 * A single widget content item mapped from JSON. Its field-by-field equality in areEqual backs
 * contentsEquals. normaliseText rewrites the title and summary through StringHelper.formatText.
 */
package com.prirera.interact.models

import com.google.gson.annotations.SerializedName
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.home.interfaces.IWidgetItem
import com.prirera.interact.interfaces.IComparable

import kotlin.jvm.JvmField

class ContentItem : IComparable, IWidgetItem{
    companion object {
        /**
         * Checks all 18 declared fields, comparing text with StringHelper.isSameText and numbers
         * and flags with ==. Two items with the same id but like counts of 3 and 4 are therefore
         * not equal.
         */
        fun areEqual(a: ContentItem, b: ContentItem): Boolean {

            return StringHelper.isSameText(a.id, b.id) &&
                    StringHelper.isSameText(a.title, b.title) &&
                    StringHelper.isSameText(a.type, b.type) &&
                    StringHelper.isSameText(a.url, b.url) &&
                    a.assetId == b.assetId &&
                    a.authorId == b.authorId &&
                    StringHelper.isSameText(a.author, b.author) &&
                    StringHelper.isSameText(a.summary, b.summary) &&
                    StringHelper.isSameText(a.entity, b.entity) &&
                    StringHelper.isSameText(a.startDate, b.startDate) &&
                    StringHelper.isSameText(a.updateDate, b.updateDate) &&
                    StringHelper.isSameText(a.endDate, b.endDate) &&
                    a.isKey == b.isKey &&
                    a.likeCount == b.likeCount &&
                    a.commentCount == b.commentCount &&
                    a.isShowUpdateDate == b.isShowUpdateDate &&
                    a.isShowHoverCard == b.isShowHoverCard &&
                    a.isMandatoryRead == b.isMandatoryRead
        }
    }

    @SerializedName("Id")
    override var id: String = ""

    @SerializedName("Title")
    var title: String = ""

    @SerializedName("Type")
    var type: String? = null

    @SerializedName("Url")
    var url: String = ""

    @SerializedName("AssetId")
    var assetId: Int = 0

    @SerializedName("AuthorId")
    var authorId: Int = 0

    @SerializedName("Author")
    var author: String = ""

    @SerializedName("Summary")
    var summary: String = ""

    @SerializedName("Entity")
    var entity: String? = null
        private set

    @SerializedName("StartDateUtc")
    var startDate: String? = null

    @SerializedName("UpdateDateUtc")
    var updateDate: String? = null
        private set

    @SerializedName("EndDateUtc")
    var endDate: String? = null
        private set

    @SerializedName("IsKey")
    var isKey: Boolean = false

    @SerializedName("LikeCount")
    @JvmField
    var likeCount: Int = 0

    @SerializedName("CommentCount")
    @JvmField
    var commentCount: Int = 0

    @SerializedName("ShowUpdateDate")
    var isShowUpdateDate: Boolean = false
        private set

    @SerializedName("ShowHoverCard")
    var isShowHoverCard: Boolean = false
        private set

    @SerializedName("IsMandatoryRead")
    var isMandatoryRead: Boolean = false

    override fun contentsEquals(other: IComparable): Boolean {
        // The cast throws ClassCastException when other is an IComparable of a different type.
        return areEqual(this, other as ContentItem)
    }

    /**
     * The ?: "" fallback keeps title and summary non-null even if formatText returns null.
     */
    fun normaliseText() {
        // Content.normalise calls this on each item of a parsed result.
        title = StringHelper.formatText(title) ?: ""
        summary = StringHelper.formatText(summary) ?: ""
    }
}
