package com.prirera.interact.login.magiclinks

interface IMagicLinksPresenter {
    var primaryColor: Int
    var errorMessage: String
    val isLoading: Boolean
    var token: String
    val isMagicLinkSent: Boolean
    val isSubmitEnabled: Boolean

    fun setEmail(email: String)
    fun setPhoneNumber(countryCode: String, phoneNumber: String)
    fun onConnectivityChanged(isOnline: Boolean)
    fun setMagicLinkSent(sent: Boolean)
    fun hasToken(): Boolean
    fun cancelLogin()
    fun submit()
    fun clearFailure()
    fun tryPerformLogin()
}
