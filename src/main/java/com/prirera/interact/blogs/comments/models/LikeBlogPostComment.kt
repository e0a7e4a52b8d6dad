package com.prirera.interact.blogs.comments.models

import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

/**
 * Likes a blog comment. Params are the blog id, post id and comment id, each a decimal integer.
 * The response has no body.
 */
class LikeBlogPostComment : Requestable<Void>() {

    override fun getCall(api: INetworkApi, vararg params: String): Call<Void> {
        return api.likeBlogComment(Integer.parseInt(params[0]), Integer.parseInt(params[1]), Integer.parseInt(params[2]))
    }
}
