/*
 * Defines the state a two-factor code view reads and the actions it sends back.
 */
package com.prirera.interact.login.twoFactorAuth

interface ITwoFactorAuthPresenter {
    val isLoading: Boolean
    val textColor: Int
    val logoUrl: String
    val isSubmitEnabled: Boolean
    var isKeyboardVisible: Boolean
    fun submit()
    fun setCode(txt: String)
}
