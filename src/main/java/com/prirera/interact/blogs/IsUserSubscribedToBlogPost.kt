/*
 * Builds the Retrofit call checking blog subscription, answered as a Boolean; both params must
 * parse as integers.
 */
package com.prirera.interact.blogs

import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

class IsUserSubscribedToBlogPost : Requestable<Boolean>() {

    override fun getCall(api: INetworkApi, vararg params: String): Call<Boolean> {
        return api.isSubscribedToBlog(Integer.parseInt(params[0]), Integer.parseInt(params[1]))
    }
}
