package com.prirera.interact.blogs.comments.models

import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

/**
 * Likes a reply to a blog comment. Params are the blog id, post id, comment id and reply id, each
 * a decimal integer. The response has no body.
 */
class LikeBlogPostCommentReply : Requestable<Void>() {

    override fun getCall(api: INetworkApi, vararg params: String): Call<Void> {
        return api.likeBlogCommentReply(Integer.parseInt(params[0]), Integer.parseInt(params[1]), Integer.parseInt(params[2]), Integer.parseInt(params[3]))
    }
}
