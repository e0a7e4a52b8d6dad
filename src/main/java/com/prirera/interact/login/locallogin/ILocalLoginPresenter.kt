/*
 * Contract for the local login presenter: the view reads form state through getters and reports
 * input through setters, submitLogin and sendRecovery.
 */
package com.prirera.interact.login.locallogin

interface ILocalLoginPresenter {
    fun getUsername(): String
    fun isKeyboardVisible(): Boolean
    fun getLoginLogo(): String?
    fun isSubmitting(): Boolean
    fun isLoginEnabled(): Boolean
    fun setKeyboardVisible(value: Boolean)
    fun setPassword(text: String)
    fun getAccentColor(): Int
    fun submitLogin()
    fun setUsername(text: String)
    fun sendRecovery(email: String, forUsername: Boolean)
}
