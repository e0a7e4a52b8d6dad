package com.prirera.interact.timeline.postExpanded.models

import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

/**
 * Posts a comment on a timeline item. The response carries the item's updated counts.
 */
class PostTimelineComment : Requestable<PostTimelineComment>() {

    @SerializedName("LikeCount")
    var likeCount: Int = 0

    @SerializedName("CommentCount")
    var commentCount: Int = 0

    @SerializedName("IsLikedByMe")
    var isLikedByMe: Boolean = false

    /**
     * Needs exactly two params: the timeline item id, then the comment text.
     */
    override fun getCall(api: INetworkApi, vararg params: String): Call<PostTimelineComment> {
        return if (params.size != 2) {
            throw Error("DEV ERROR: Invalid params")
        } else api.postTimelineComment(params[0], params[1])
    }
}
