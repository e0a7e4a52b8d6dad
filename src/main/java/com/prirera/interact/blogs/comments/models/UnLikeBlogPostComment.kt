/*
 * Builds the retrofit call that removes a like from a blog comment.
 */
package com.prirera.interact.blogs.comments.models

import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

/**
 * Undoes LikeBlogPostComment with the same three numeric params.
 */
class UnLikeBlogPostComment : Requestable<Void>() {

    override fun getCall(api: INetworkApi, vararg params: String): Call<Void> {
        // Integer.parseInt throws on a non-numeric param, and a missing param throws, before any
        // call is built.
        return api.unlikeBlogComment(Integer.parseInt(params[0]), Integer.parseInt(params[1]), Integer.parseInt(params[2]))
    }
}
