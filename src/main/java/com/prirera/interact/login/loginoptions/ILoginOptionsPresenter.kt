/*
 * Declares what the login options view asks of its presenter: the enabled sign-in methods, tenant
 * branding, SAML providers by position, and the action behind each button.
 */
package com.prirera.interact.login.loginoptions

interface ILoginOptionsPresenter {
    fun isSmsAuthEnabled(): Boolean
    fun isEmailAuthEnabled(): Boolean
    fun getLoginLinkText(): String
    fun openLoginLink()
    fun getTextColor(): Int
    fun selectSamlProvider(position: Int)
    fun getLoginLogo(): String
    fun getSamlProviderName(position: Int): String?
    fun getSamlProviderCount(): Int
    fun getOptionLabel(optionType: Int): String?
    fun hasLoginLink(): Boolean
    fun handleLoginOption(optionType: Int)
    fun selectLocalLogin()
}
