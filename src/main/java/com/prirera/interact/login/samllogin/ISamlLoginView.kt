/*
 * Operations the SAML login presenter invokes on its view, beyond ILoginMvpView.
 */
package com.prirera.interact.login.samllogin

import com.prirera.interact.login.ILoginMvpView

interface ISamlLoginView : ILoginMvpView {
    fun updateProgress()
    fun goBackInWebView()
    fun canGoBackInWebView(): Boolean
}
