/*
 * Custom layout that inflates the SAML login screen, with its toolbar, progress bar and WebView,
 * and implements ISamlLoginView. setPresenter must run before anything calls updateProgress,
 * because presenter is lateinit. setPresenter configures the WebView, installs the presenter's
 * client and starts loading the login URL. Back navigation goes to the WebView's history.
 */
package com.prirera.interact.login.samllogin

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView

import com.prirera.interact.R
import com.prirera.interact.helpers.DeviceHelper

import kotlinx.android.synthetic.main.activity_saml_login.view.*

class SamlLoginViewImpl (context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs), ISamlLoginView {

    init {
        LayoutInflater.from(context).inflate(R.layout.activity_saml_login, this)
    }

    // Middle-ellipsizes every AppCompatTextView in the toolbar. This is reapplied on each progress
    // update.
    private fun ellipsizeToolbarTitles() {
        for (i in 0.until(toolbar.childCount)) {
            (toolbar.getChildAt(i) as? AppCompatTextView)?.ellipsize = TextUtils.TruncateAt.MIDDLE
        }
    }

    override fun updateProgress() {
        progressBar?.visibility = if (presenter.isLoading) View.VISIBLE else View.GONE
        ellipsizeToolbarTitles()
    }

    private lateinit var presenter: ISamlLoginPresenter

    @SuppressLint("SetJavaScriptEnabled")
    fun setPresenter(presenter: ISamlLoginPresenter) {
        this.presenter = presenter

        // Setting isLoading calls back into updateProgress, which reads presenter, so the field
        // assignment above must come first.
        presenter.isLoading = true

        webView.settings.javaScriptEnabled = true
        // Appends the app's device user agent to the WebView's default string.
        webView.settings.userAgentString = "${webView.settings.userAgentString} ${DeviceHelper.getUserAgent()}"
        // The client is installed before loadUrl so that the first navigation already passes
        // through its URL rewriting.
        webView.webViewClient = presenter.webViewClient
        webView.loadUrl(presenter.loginUrl)

    }

    // Lifecycle hooks from ILoginMvpView that do nothing here.
    override fun onStop() {

    }

    override fun onStart() {

    }

    override fun goBackInWebView() {
        webView.goBack()
    }

    override fun canGoBackInWebView(): Boolean {
        return webView.canGoBack()
    }
}
