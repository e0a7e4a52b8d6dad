package com.prirera.interact.blogs.comments.models

import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

data class BlogCommentReplies(@SerializedName("Items")
                            val items: List<BlogCommentReply>,

                            @SerializedName("HasResults")
                            private val hasResults: Boolean,

                            @SerializedName("Info")
                            private val info: BlogInfo)
{
    companion object Request : Requestable<BlogCommentReplies>()
    {
        /**
         * params must be blogId, postId and commentId, in that order, as decimal strings. Fewer
         * than three throws an index error, and a non-numeric value throws NumberFormatException.
         */
        override fun getCall(api: INetworkApi,
                             vararg params: String): Call<BlogCommentReplies>
        {
            return api.getBlogCommentReplies(
                    blogId = params[0].toInt(),
                    postId = params[1].toInt(),
                    commentId = params[2].toInt(),
                    limit = 50,
                    sortBy = "descending")
        }
    }
}
