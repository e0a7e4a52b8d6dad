/*
 * Builds the Retrofit call that likes a blog post, with no response body; both params must be
 * integers.
 */
package com.prirera.interact.blogs

import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

class LikeBlogPostItem : Requestable<Void>() {

    override fun getCall(api: INetworkApi, vararg params: String): Call<Void> {
        return api.likeBlogPost(Integer.parseInt(params[0]), Integer.parseInt(params[1]))
    }
}
