/*
 * Sends the SmsMagicLink given at construction to requestSmsMagicLink, ignoring params and
 * expecting no response body.
 */
package com.prirera.interact.models

import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

class SmsMagicLinkCall(private val smsMagicLink: SmsMagicLink) : Requestable<Void>() {
    /**
     * Overridden to false, so this request is marked as not needing authentication.
     */
    override val requiresAuthentication: Boolean
        get() = false

    override fun getCall(api: INetworkApi, vararg params: String): Call<Void> {
        return api.requestSmsMagicLink(smsMagicLink)
    }

}
