/*
 * Fetches a login token from the API and maps its login_token value; @JvmField exposes token as a
 * plain Java field, and params are ignored.
 */
package com.prirera.interact.models

import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable

import kotlin.jvm.JvmField

import retrofit2.Call

class LoginToken : Requestable<LoginToken>() {
    @SerializedName("login_token")
    @JvmField
    var token: String? = null

    override fun getCall(api: INetworkApi, vararg params: String): Call<LoginToken> {
        return api.getLoginToken()
    }
}
