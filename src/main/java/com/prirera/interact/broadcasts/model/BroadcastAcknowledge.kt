/*
 * Builds the network call that acknowledges a broadcast page, taking the page's identifier as its
 * single string parameter.
 */
package com.prirera.interact.broadcasts.model

import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

class BroadcastAcknowledge : Requestable<Void>() {

    override fun getCall(api: INetworkApi, vararg params: String): Call<Void> {
        // Exactly one parameter is required; any other count throws an Error instead of building a
        // request.
        if (params.count() != 1) {
            throw Error("DEV ERROR: Invalid params")
        }
        return api.acknowledgeBroadcastPage(params[0])
    }

}
