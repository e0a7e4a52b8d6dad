/*
 * Holds one timeline entry that Gson decodes from the keys named in the SerializedName
 * annotations, and implements IComparable so two entries can be checked for equal contents.
 * contentsEquals hands off to isSameTimelineItem, which compares every mapped property. copy
 * builds a new item with the same values, and sanitise rewrites display text and file names in
 * place. The copy gets its own lists, but those lists still hold the same TimelineFile and
 * PersonLike objects, so calling sanitise on either item also normalises the file names the other
 * one sees.
 */
package com.prirera.interact.models

import com.google.gson.annotations.SerializedName
import com.prirera.interact.helpers.ArrayHelper
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.home.interfaces.IWidgetItem
import com.prirera.interact.interfaces.IComparable

open class TimelineItem : IWidgetItem, IComparable {
    @SerializedName("ActionText")
    var actionText: String? = null

    @SerializedName("ActionType")
    var actionType: String? = null

    @SerializedName("ActorId")
    var actorId: Int = 0

    @SerializedName("ActorLink")
    var actorLink: String? = null

    @SerializedName("ActorTitle")
    var actorTitle: String? = null

    @SerializedName("AssetId")
    var assetId: Int = 0

    @SerializedName("CanComment")
    var canComment: Boolean = false

    @SerializedName("CanLike")
    var canLike: Boolean = false

    /**
     * JvmField turns commentCount, like the other JvmField properties here, into a public Java
     * field with no getter or setter, so Java code reads and writes it directly.
     */
    @SerializedName("CommentCount")
    @JvmField
    var commentCount: Int = 0

    @SerializedName("CompiledNotification")
    var compiledNotification: String? = null

    @SerializedName("DateTimeOccurred")
    @JvmField
    var dateTimeOccurred: String? = null

    @SerializedName("Files")
    var files: List<TimelineFile>? = null

    @SerializedName("IsLikedByMe")
    @JvmField
    var isLikedByMe: Boolean = false

    @SerializedName("IsPrivate")
    var isPrivate: Boolean = false

    @SerializedName("LikeCount")
    @JvmField
    var likeCount: Int = 0

    @SerializedName("LocationTitle")
    var locationTitle: String? = null

    @SerializedName("NotificationText")
    var notificationText: String? = null

    @SerializedName("PersonLikes")
    @JvmField
    var personLikes: MutableList<PersonLike>? = null

    @SerializedName("RecipientAssetId")
    var recipientAssetId: Int = 0

    @SerializedName("RecipientId")
    var recipientId: Int = 0

    @SerializedName("RecipientLink")
    var recipientLink: String? = null

    @SerializedName("RecipientTitle")
    var recipientTitle: String? = null

    @SerializedName("RecipientType")
    var recipientType: String? = null

    @SerializedName("RecipientTypeId")
    var recipientTypeId: Int = 0

    @SerializedName("TypeId")
    var typeId: Int = 0

    @SerializedName("Verb")
    var verb: String? = null

    /**
     * Overrides the id from IComparable and starts as an empty string, not null.
     */
    @SerializedName("Id")
    override var id = ""

    // region IComparable

    companion object {
        /**
         * Compares all 27 mapped properties, with id checked first, and && stops at the first
         * mismatch. Nullable strings and lists go through StringHelper and ArrayHelper instead of
         * ==. A new mapped property must be added here and in copy, or changes to it will go
         * unnoticed.
         */
        fun isSameTimelineItem(a: TimelineItem, b: TimelineItem): Boolean {
            return StringHelper.isSameText(a.id, b.id)
                    && a.likeCount == b.likeCount
                    && a.commentCount == b.commentCount
                    && a.assetId == b.assetId
                    && StringHelper.isSameText(a.dateTimeOccurred, b.dateTimeOccurred)
                    && StringHelper.isSameText(a.notificationText, b.notificationText)
                    && StringHelper.isSameText(a.actionText, b.actionText)
                    && a.actorId == b.actorId
                    && StringHelper.isSameText(a.actorTitle, b.actorTitle)
                    && StringHelper.isSameText(a.actorLink, b.actorLink)
                    && a.recipientId == b.recipientId
                    && StringHelper.isSameText(a.recipientTitle, b.recipientTitle)
                    && StringHelper.isSameText(a.recipientLink, b.recipientLink)
                    && a.recipientTypeId == b.recipientTypeId
                    && StringHelper.isSameText(a.recipientType, b.recipientType)
                    && StringHelper.isSameText(a.locationTitle, b.locationTitle)
                    && StringHelper.isSameText(a.actionType, b.actionType)
                    && a.typeId == b.typeId
                    && StringHelper.isSameText(a.verb, b.verb)
                    && a.canComment == b.canComment
                    && a.canLike == b.canLike
                    && a.isPrivate == b.isPrivate
                    && a.isLikedByMe == b.isLikedByMe
                    && a.recipientAssetId == b.recipientAssetId
                    && ArrayHelper.areListsEqual(a.files, b.files)
                    && ArrayHelper.areListsEqual(a.personLikes, b.personLikes)
                    && StringHelper.isSameText(a.compiledNotification, b.compiledNotification)
        }
    }

    /**
     * other must be a TimelineItem, because the unchecked cast throws ClassCastException for any
     * other IComparable.
     */
    override fun contentsEquals(other: IComparable): Boolean {
        return Companion.isSameTimelineItem(this, other as TimelineItem)
    }

    // endregion IComparable

    fun sanitise() {
        // Overwrites compiledNotification and actionText with their formatted form, and the
        // earlier values are not kept anywhere.
        this.compiledNotification = StringHelper.formatText(this.compiledNotification)
        this.actionText = StringHelper.formatText(this.actionText)
        // A null files list is skipped; otherwise each TimelineFile is normalised in place,
        // including any that are shared with copies of this item.
        files?.forEach { it.normaliseName() }
    }

    /**
     * Sets every property that isSameTimelineItem compares, so a new mapped property needs a line
     * here as well.
     */
    fun copy(): TimelineItem {
        val item = TimelineItem()
        item.id = this.id
        item.likeCount = this.likeCount
        item.commentCount = this.commentCount
        item.assetId = this.assetId
        item.dateTimeOccurred = this.dateTimeOccurred
        item.notificationText = this.notificationText
        item.actionText = this.actionText
        item.actorId = this.actorId
        item.actorTitle = this.actorTitle
        item.actorLink = this.actorLink
        item.recipientId = this.recipientId
        item.recipientTitle = this.recipientTitle
        item.recipientLink = this.recipientLink
        item.recipientTypeId = this.recipientTypeId
        item.recipientType = this.recipientType
        item.locationTitle = this.locationTitle
        item.actionType = this.actionType
        item.typeId = this.typeId
        item.verb = this.verb
        item.canComment = this.canComment
        item.canLike = this.canLike
        item.isPrivate = this.isPrivate
        item.isLikedByMe = this.isLikedByMe
        item.recipientAssetId = this.recipientAssetId
        // new ArrayList copies the list but not its elements. Adding or removing entries in one
        // item leaves the other item unchanged, but edits to a shared TimelineFile or PersonLike
        // show up in both. A null list leaves the copy's list null.
        files?.let { item.files = ArrayList(it) }
        personLikes?.let { item.personLikes = ArrayList(it) }
        item.compiledNotification = compiledNotification
        item.dateTimeOccurred = dateTimeOccurred

        return item
    }
}
