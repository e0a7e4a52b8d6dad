/*
 * Lets the magic-link presenter show popups, report an existing login and request redraws.
 */
package com.prirera.interact.login.magiclinks

import com.prirera.interact.login.ILoginMvpView

interface IMagicLinksView : ILoginMvpView {

    fun showPopup(messageRes: Int, titleRes: Int? = null)

    fun onAlreadyLoggedIn()

    fun refresh()
}
