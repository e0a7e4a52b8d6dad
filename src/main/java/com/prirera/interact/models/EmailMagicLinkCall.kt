/*
 * Requests a magic login link for the given email payload without authentication; there is no
 * response body and params are ignored.
 */
package com.prirera.interact.models

import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable

import retrofit2.Call

class EmailMagicLinkCall(private var emailMagicLink: EmailMagicLink): Requestable<Void>() {
    override val requiresAuthentication: Boolean = false
    override fun getCall(api: INetworkApi, vararg params: String): Call<Void> {
        return api.requestEmailMagicLink(emailMagicLink)
    }
}
