/*
 * Magic-link login provider built on IBaseMvpProvider. It requests a link for a login mode
 * asynchronously, handles a received link, selects login options and stores a login-denied flag.
 */
package com.prirera.interact.interfaces

import bolts.Task
import com.prirera.interact.enums.LoginMode
import com.prirera.interact.login.IBaseMvpProvider

interface IMagicLinksProvider : IBaseMvpProvider {
    fun requestMagicLink(loginMode: LoginMode): Task<String?>
    fun setLoginDenied(denied: Boolean)
    fun handleMagicLink(magicLink: String)
    fun selectLoginOptions()
    fun isLoginDenied(): Boolean
}
