/*
 * Contract for the tenant URL form: state the view reads, and the actions it forwards.
 */
package com.prirera.interact.login.tenantUrl

interface ITenantUrlPresenter {
    val isValid: Boolean
    val isLoading: Boolean
    val isFocused: Boolean
    val url: String
    fun onUrlTextChanged(url: String)
    fun setFocused(focused: Boolean)
    fun submit()
}
