/*
 * Holds the token response returned by login and picks which token endpoint to call. The choice
 * depends on the grant type given at construction, checked first, and then on the number of string
 * params. One class thus covers the refresh, password, one-time-password and magic-link code
 * flows, and every other combination fails.
 */
package com.prirera.interact.models

import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable

import kotlin.jvm.JvmField

import retrofit2.Call

/**
 * Class to represent the AuthToken returned when successfully logged in
 */
open class AuthToken(@Transient val grantType: String = ""): Requestable<AuthToken>() {

    companion object {
        const val GrantRefreshToken = "refresh_token"
        const val GrantPassword = "password"
        const val GrantAuthCode = "authorization_code"
        const val MagicLinkContext = "magiclink"
    }

    @SerializedName("access_token")
    @JvmField
    var accessToken: String? = null
    var expires: String? = null
        private set
    @SerializedName("expires_in")
    var expiresIn: String? = null
        private set
    var issued: String? = null
        private set
    @SerializedName("refresh_token")
    @JvmField
    var refreshToken: String? = null
    /**
     * Token endpoints are requested without authentication.
     */
    override val requiresAuthentication: Boolean = false
    var tenant: String? = null
        private set
    @SerializedName("token_type")
    var tokenType: String? = null
        private set

    override fun getCall(api: INetworkApi, vararg params: String): Call<AuthToken> {
        // For example, GrantPassword with two params calls requestTokenWithPassword, while three
        // params call requestTokenWithOtp. The default empty grantType matches no branch.
        when (grantType) {
            GrantRefreshToken -> {
                if (params.size == 1) return api.refreshAuthToken(GrantRefreshToken, params[0])
            }
            GrantPassword -> {
                if (params.size == 2) return api.requestTokenWithPassword(GrantPassword, params[0], params[1])
                else if (params.size == 3) return api.requestTokenWithOtp(GrantPassword, params[0], params[1], params[2])
            }
            GrantAuthCode -> {
                if (params.size == 1) return api.requestTokenWithCode(GrantAuthCode, params[0], MagicLinkContext)
            }
        }
        // Reached for an unknown grant type or a wrong param count, such as a refresh grant given
        // two params.
        throw IllegalArgumentException("AuthToken param error")
    }

}
