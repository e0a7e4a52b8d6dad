/*
 * Posts a new comment on a blog post, and the same class is the response type that Gson reads back
 * for that call. getCall sends the comment body together with two ids, which it parses from the
 * first two string params. Callers therefore must pass both ids as decimal integers, in the order
 * the API method expects.
 */
package com.prirera.interact.composerPostText.models

import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

class AddBlogPostComment(private var blogPostCommentBody: BlogPostCommentBody)
    : Requestable<AddBlogPostComment?>() {

    /**
     * Both params go through Integer.parseInt before the call is built. Fewer than two entries
     * throws ArrayIndexOutOfBoundsException, and non-numeric text such as "12a" throws
     * NumberFormatException.
     */
    override fun getCall(api: INetworkApi, vararg params: String): Call<AddBlogPostComment?> {
        return api.addBlogPostComment(blogPostCommentBody, Integer.parseInt(params[0]), Integer.parseInt(params[1]) )
    }

    /**
     * The fields below are filled by Gson from the JSON keys named in each annotation, so renaming
     * a Kotlin property is harmless but changing an annotation string breaks the mapping.
     */
    @SerializedName("ActionId")
    var actionId: Int = 0

    @SerializedName("ActionType")
    var actionType: Int = 0

    @SerializedName("ActorId")
    var actorId: Int = 0

    @SerializedName("ActorLink")
    var actorLink: String? = null

    @SerializedName("ActorName")
    var actorName: String? = null

    @SerializedName("AssetId")
    var assetId: Int = 0

    /**
     * This field is typed as a list of Any, so Gson fills it with generic maps, lists or
     * primitives rather than a model class. Readers must cast each element themselves.
     */
    @SerializedName("Attachments")
    var attachments: List<Any?>? = null

    @SerializedName("CanComment")
    var canComment: Boolean = false

    @SerializedName("CanDelete")
    var canDelete: Boolean = false

    @SerializedName("CanLike")
    var canLike: Boolean = false

    @SerializedName("CommentCount")
    var commentCount: Int = 0

    @SerializedName("Data")
    var data: String? = null

    @SerializedName("DateTimeOccurred")
    var dateTimeOccurred: String? = null

    @SerializedName("IsLikedByMe")
    var isLikedByMe: Boolean = false

    @SerializedName("LikeCount")
    var likeCount: Int = 0

    @SerializedName("LocationTitle")
    var locationTitle: Boolean = false

    @SerializedName("NotificationText")
    var notificationText: Boolean = false

    @SerializedName("ParentId")
    var parentId: Int = 0

    @SerializedName("RecipientId")
    var recipientId: Int = 0

    @SerializedName("RecipientLink")
    var recipientLink: String? = null

    @SerializedName("RecipientTitle")
    var recipientTitle: String? = null

    @SerializedName("RecipientType")
    var recipientType: Int = 0

    @SerializedName("ShareCount")
    var shareCount: Int = 0

    @SerializedName("SocialProperties")
    var socialProperties: SocialProperties? = null

    @SerializedName("TypeComposite")
    var typeComposite: Int = 0

    @SerializedName("TypeId")
    var typeId: Int = 0

    @SerializedName("Verb")
    var verb: Boolean = false
}
