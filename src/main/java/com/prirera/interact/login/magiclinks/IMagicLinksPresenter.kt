/*
 * The magic link login screen gives this presenter its email or phone number, keyboard and
 * connectivity changes, and submit and cancel actions. It reads back the branding, loading and
 * submit-enabled state, and the token.
 */
package com.prirera.interact.login.magiclinks

interface IMagicLinksPresenter {
    var primaryColor: Int
    var loginLogo: String
    val isLoading: Boolean
    var token: String
    val isKeyboardVisible: Boolean
    val isSubmitEnabled: Boolean

    fun setEmail(email: String)
    fun setPhoneNumber(countryCode: String, phoneNumber: String)
    fun onConnectivityChanged(isOnline: Boolean)
    fun setKeyboardVisible(visible: Boolean)
    fun hasToken(): Boolean
    fun cancelLogin()
    fun submit()
    fun clearFailure()
    fun tryPerformLogin()
}
