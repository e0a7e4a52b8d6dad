/*
 * Holds one reply record as parsed by Gson, where each @SerializedName gives the JSON key that
 * fills the property beside it. Only likeCount and isLikedByMe are var, so these two can be
 * updated after parsing while every other field stays as received.
 */
package com.prirera.interact.blogs.comments.models

import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals, hashCode and copy cover every constructor property, including the two
 * mutable ones. Changing likeCount or isLikedByMe on an instance kept in a hash-based set or map
 * therefore changes its hash. Gson may leave a non-null String property null when its key is
 * absent.
 */
data class BlogCommentReply (
        @SerializedName("ActionId")
        val actionId: Int,
        @SerializedName("LikeCount")
        var likeCount: Int,
        @SerializedName("CommentCount")
        val commentCount: Int,
        @SerializedName("AssetId")
        val assetId: Int,
        @SerializedName("DateTimeOccurred")
        val dateTimeOccurred: String,
        @SerializedName("NotificationText")
        val notificationText: String,
        @SerializedName("Notification")
        val notification: String,
        @SerializedName("Data")
        val data: String,
        @SerializedName("ActorId")
        val actorId: Int,
        @SerializedName("ActorName")
        val actorName: String,
        @SerializedName("ActorLink")
        val actorLink: String,
        @SerializedName("RecipientId")
        val recipientId: Int,
        @SerializedName("RecipientTitle")
        val recipientTitle: String,
        @SerializedName("RecipientLink")
        val recipientLink: String,
        @SerializedName("RecipientTypeId")
        val recipientTypeId: Int,
        @SerializedName("RecipientType")
        val recipientType: String,
        @SerializedName("LocationTitle")
        val locationTitle: String,
        @SerializedName("ActionType")
        val actionType: String,
        @SerializedName("TypeId")
        val typeId: Int,
        @SerializedName("Verb")
        val verb: String,
        @SerializedName("CanComment")
        val canComment: Boolean,
        @SerializedName("CanLike")
        val canLike: Boolean,
        @SerializedName("IsPrivate")
        val isPrivate: Boolean,
        @SerializedName("IsLikedByMe")
        var isLikedByMe: Boolean,
        @SerializedName("RecipientAssetId")
        val recipientAssetId: Int,
        @SerializedName("CompiledNotification")
        val compiledNotification: String,
        @SerializedName("CanDelete")
        val canDelete: Boolean
)
