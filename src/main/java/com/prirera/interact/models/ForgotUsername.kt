/*
 * Requests a username reminder for the wrapped email without authentication, expecting no response
 * body; params are ignored.
 */
package com.prirera.interact.models

import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable

import retrofit2.Call

class ForgotUsername(private var email: EmailModelToPassIntoRetrofit): Requestable<Void>() {
    override val requiresAuthentication: Boolean
        get() = false

    override fun getCall(api: INetworkApi, vararg params: String): Call<Void> {
        return api.requestUsernameReminder(email)
    }
}
