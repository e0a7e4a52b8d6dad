/*
 * Describes a timeline post both as a request and as the result of that request. getCall turns one
 * string argument into the network call, and Gson fills the annotated fields from the JSON reply,
 * mapping its PascalCase keys to camelCase properties. Because the class is also Requestable's
 * type parameter, the response body is parsed into a new PostTimeline instance.
 */
package com.prirera.interact.composerPostText.models

import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

class PostTimeline: Requestable<PostTimeline>() {

    /**
     * Accepts exactly one param and passes it unchanged to api.postTimeline; any other count
     * throws an Error rather than an Exception, so a catch of Exception will not stop it.
     */
    override fun getCall(api: INetworkApi , vararg params: String): Call<PostTimeline> {
        return if(params.size == 1) {
            api.postTimeline(params[0])
        } else { throw Error("DEV ERROR: Invalid params") }
    }

    /**
     * Returns true whatever the params or response.
     */
    override fun allowCancelOnError(): Boolean {
        return true
    }

    @SerializedName("ActionText")
    var actionText: String? = null
    @SerializedName("ActionType")
    var actionType: String? = null
    @SerializedName("ActorId")
    var actorId: Int? = null
    @SerializedName("ActorLink")
    var actorLink: String? = null
    @SerializedName("ActorTitle")
    var actorTitle: String? = null
    @SerializedName("AssetId")
    var assetId: Int? = null
    @SerializedName("CanComment")
    var canComment: Boolean? = null
    @SerializedName("CanLike")
    var canLike: Boolean? = null
    @SerializedName("CommentCount")
    var commentCount: Int? = null
    @SerializedName("DateTimeOccurred")
    var dateTimeOccurred: String? = null
    /**
     * Stays null, not empty, when the reply has no Files key, so check it before iterating.
     */
    @SerializedName("Files")
    var files: ArrayList<TimelinePostAttachment>? = null
    /**
     * Unlike the other fields, Id is non-null, so a reply without this key leaves it at 0.
     */
    @SerializedName("Id")
    var id: Int = 0
    @SerializedName("IsLikedByMe")
    var isLikedByMe: Boolean? = null
    @SerializedName("IsPrivate")
    var isPrivate: Boolean? = null
    @SerializedName("LikeCount")
    var likeCount: Int? = null
    /**
     * Typed Any, so Gson stores whatever JSON arrives as a String, Double, Boolean, list or map;
     * check the runtime type before using it.
     */
    @SerializedName("LocationTitle")
    var locationTitle: Any? = null
    @SerializedName("NotificationText")
    var notificationText: String? = null
    @SerializedName("RecipientAssetId")
    var recipientAssetId: Int? = null
    @SerializedName("RecipientId")
    var recipientId: Int? = null
    @SerializedName("RecipientLink")
    var recipientLink: String? = null
    @SerializedName("RecipientTitle")
    var recipientTitle: String? = null
    @SerializedName("RecipientType")
    var recipientType: String? = null
    @SerializedName("RecipientTypeId")
    var recipientTypeId: Int? = null
    @SerializedName("TempCompiledNotification")
    var tempCompiledNotification: String? = null
    @SerializedName("TypeId")
    var typeId: Int? = null
    /**
     * Also typed Any, so the same runtime-type rules as locationTitle apply.
     */
    @SerializedName("Verb")
    var verb: Any? = null
}
