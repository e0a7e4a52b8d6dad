package com.prirera.interact.interfaces

import bolts.Task

interface IAuthenticationService {
    /**
     * True while an access token is held.
     */
    val isLoggedIn: Boolean

    /**
     * True when a refresh token is stored, so the session can be restored.
     */
    val hasRefreshToken: Boolean

    fun clearAuthToken()

    fun clearRefreshToken()

    /**
     * The held access token, or a login flow that ends with one.
     */
    fun getAccessTokenTask(): Task<String>

    fun logout()

    fun hasUserId(): Boolean

    fun cancelLogin()

    fun loginWithMagicLink(token: String)

    /**
     * The held access token, or null when there is none.
     */
    fun getAccessToken(): String?
}
