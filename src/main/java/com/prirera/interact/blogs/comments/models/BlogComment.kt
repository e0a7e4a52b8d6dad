/*
 * Models one blog comment as Gson parses it from JSON, with each property bound to the key in its
 * SerializedName annotation. The two attachment checks ask FilesHelper whether each attachment's
 * extension is a raster image, and report whether any attachment passes or any fails. The
 * companion turns a comment into a TimelineItem that carries only the attachment list.
 */
package com.prirera.interact.blogs.comments.models

import com.google.gson.annotations.SerializedName
import com.prirera.interact.helpers.FilesHelper
import com.prirera.interact.models.TimelineFile
import com.prirera.interact.models.TimelineItem

/**
 * Gson fills fields by reflection and does not apply Kotlin nullability, so a property with a
 * non-null type, such as attachments, can still hold null; the String? and AdditionalData?
 * properties are the ones declared as possibly null.
 */
data class BlogComment(

		@SerializedName("ActionId")
		var actionId: Int,

		@SerializedName("ActorName")
		var actorName: String,

        @SerializedName("ActorId")
		var actorId: Int,

        @SerializedName("AssetId")
		var assetId: Int,

        @SerializedName("TargetId")
		var targetId: Int,

		@SerializedName("TargetType")
		private var targetType: String,

		@SerializedName("ActionSubType")
		private var actionSubType: String?,

		@SerializedName("TargetName")
		private  var targetName: String,

        @SerializedName("TargetAssetId")
		private var targetAssetId: Int,

        @SerializedName("LikeCount")
        var likeCount: Int,

		@SerializedName("LikedByPersonIds")
		private var likedByPersonIds: List<String>,

        @SerializedName("CommentCount")
        var commentCount: Int,

		@SerializedName("ActionType")
		private var actionType: String,

        @SerializedName("Data")
        var data: String,

        @SerializedName("AddedDate")
        private var addedDate: String,

        @SerializedName("CanLike")
        private var canLike: Boolean,

		@SerializedName("CanComment")
		private var canComment: Boolean,

		@SerializedName("AggregatedCount")
		private var aggregatedCount: Int,

        @SerializedName("UpdatedDate")
        var updatedDate: String,

		@SerializedName("SectionId")
		private var sectionId: Int,

		@SerializedName("LocationName")
		private var locationName: String,

		@SerializedName("LocationId")
		private var locationId: Int,

		@SerializedName("LocationType")
		private var locationType: String,

		@SerializedName("SecondaryLocationType")
		private var secondaryLocationType: String?,

		@SerializedName("SecondaryLocationName")
		private var secondaryLocationName: String?,

		@SerializedName("SecondaryLocationId")
		private var secondaryLocationId: Int,

		@SerializedName("IsPrivate")
		private var isPrivate: Boolean,

		@SerializedName("AdditionalData")
		var additionalData: AdditionalData?,

		@SerializedName("Attachments")
		var attachments: List<TimelineFile>,

		@SerializedName("TranslationUrl")
        private var translationUrl: String?,

		@SerializedName("SourceLanguageCode")
        private var sourceLanguageCode: String,

		@SerializedName("TargetLanguageCode")
        private var targetLanguageCode: String?,

		@SerializedName("CanDelete")
        private var canDelete: Boolean)
{
        // Gson may leave attachments null despite the declared type
        fun hasUnsupportedAttachment(): Boolean
        {
            // Returns true as soon as one attachment is not a raster image. With two files where
            // FilesHelper accepts only the first, the result is true. A null or empty list stops
            // at the first check and returns false.
            return !attachments.isNullOrEmpty() && attachments.any { !FilesHelper.isRasterImageFile(it.extension) }
        }

        fun hasSupportedAttachment(): Boolean
        {
            // Returns true if any attachment is a raster image. A mixed list makes both checks
            // true, so the two methods are not opposites.
            return !attachments.isNullOrEmpty() && attachments.any { FilesHelper.isRasterImageFile(it.extension) }
        }

        companion object {
                /**
                 * Builds a new TimelineItem and sets only its files from the comment; no other
                 * property of the comment is copied.
                 */
                fun toTimelineItem(item: BlogComment): TimelineItem
                {
                        val timelineItem = TimelineItem()
                        timelineItem.files = item.attachments

                        return timelineItem
                }
        }
}
