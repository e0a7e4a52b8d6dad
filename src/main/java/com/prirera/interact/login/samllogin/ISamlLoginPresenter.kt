/*
 * Contract a SAML login view reads: loading flag, start URL and WebView client.
 */
package com.prirera.interact.login.samllogin

import android.webkit.WebViewClient

interface ISamlLoginPresenter {

    var isLoading: Boolean

    val loginUrl: String

    val webViewClient: WebViewClient
}
