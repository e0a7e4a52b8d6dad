/*
 * Drives a WebView-based SAML login for one tenant provider, selected by id from the tenant
 * information. Construction looks up that provider, and it restarts the whole app if the provider
 * is unknown or the app is already visible. The view loads loginUrl through SamlWebViewClient. The
 * client rewrites redirect parameters, and each page start or finish sets isLoading, which pushes
 * updateProgress to the view. When the /generateapitoken page finishes, the page body is read
 * through JavaScript and SamlResult passes the extracted value to ISamlProvider.setSamlToken. Back
 * navigation and the HTTP auth dialog's cancel button both end in onBackPressed.
 */
package com.prirera.interact.login.samllogin

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.webkit.HttpAuthHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper

import com.prirera.interact.InteractApplication
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.MainActivity
import com.prirera.interact.api.ICallback
import com.prirera.interact.extensions.renameQuery
import com.prirera.interact.helpers.UrlHelper
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.interfaces.ISamlProvider
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.models.SamlInfo
import com.prirera.interact.mvp.BasePresenter

import java.net.URLEncoder

class SamlLoginPresenter(
    private val activity: Activity,
    samlId: String
) : BasePresenter<ISamlLoginView>(), ISamlLoginPresenter {
    private val samlProvider = ServiceLocator.Instance.require(ISamlProvider::class.java)
    private val tenantService = ServiceLocator.Instance.require(ITenantInformationService::class.java)
    private val samlInfo: SamlInfo
    private var loading: Boolean = false
    private var credentialsSubmitted = false

    /**
     * samlInfo falls back to an empty SamlInfo so the val is always assigned. When restartApp
     * runs, the process exits inside init and construction never returns.
     */
    init {
        val matchedInfo = tenantService.getTenantInfo()?.samlProviders?.firstOrNull { it.id == samlId }
        samlInfo = matchedInfo ?: SamlInfo()
        // Restart the app when it is already visible or the requested SAML provider is unknown
        if (InteractApplication.isAppVisible || matchedInfo == null) {
            restartApp()
        }
    }

    /**
     * Returns true unless the tenant auto-logs in with this provider as its default. For example,
     * autoLogin=true with isDefaultProvider=true gives false, and autoLogin=false gives true.
     * Missing tenant info is reported to analytics and counts as false.
     */
    private fun needsSamlLogin(): Boolean {
        val tenantInfo = tenantService.getTenantInfo()
        return if (tenantInfo == null) {
            val error = Exception("IM-2744 - Null TenantInfo found.  CurrentTenantUrl is ${tenantService.getTenantUrl()}, CurrentWebDomain ${tenantService.getTenantBaseUrl()}")

            ServiceLocator.Instance.require(IAnalyticsService::class.java).trackError(error)
            false
        }
        else !tenantInfo.autoLogin || !samlInfo.isDefaultProvider
    }

    /**
     * With a configured tenant URL, the task goes to the background and the login stays pending.
     * Otherwise the provider is told that a URL change was selected.
     */
    private fun exitToBackground() {
        if(ServiceLocator.Instance.require(ITenantInformationService::class.java).isTenantConfigured()) activity.moveTaskToBack(true)
        else samlProvider.selectChangeUrl()

    }

    /**
     * Schedules MainActivity in a cleared, new task through an RTC alarm set to the current time,
     * then exits the process, so the activity launches into a fresh process. FLAG_CANCEL_CURRENT
     * replaces any earlier pending intent that has the same request code.
     */
    private fun restartApp() {
        val intent = Intent(activity, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        val pendingIntent = PendingIntent.getActivity(activity, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        val alarmMgr = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmMgr.set(AlarmManager.RTC, System.currentTimeMillis(), pendingIntent)
        Runtime.getRuntime().exit(0)
    }

    /**
     * True when no SAML login is needed and a tenant is configured.
     */
    val isAutoLoginReplay: Boolean
        get() = !needsSamlLogin() && tenantService.isTenantConfigured()

    /**
     * Falls back to the login_sso string when tenant info is missing or the provider's display
     * name is null or blank. Trimming every char <= ' ' also discards control characters.
     */
    fun getDisplayName() : String {
        val local = if(tenantService.getTenantInfo() != null) samlInfo.displayName else ""

        if(local == null || local.trim { it <= ' ' }.isEmpty()) {
            return activity.getString(R.string.login_sso)
        }
        return local
    }

    /**
     * Set by the HTTP auth dialog's sign-in button and read when the token page finishes loading.
     */
    fun isCredentialsSubmitted(): Boolean {
        return credentialsSubmitted
    }

    fun setCredentialsSubmitted(credentialsSubmitted: Boolean) {
        this.credentialsSubmitted = credentialsSubmitted
    }

    /**
     * Page history is tried first, then the login options are selected, and only then does the
     * task go to the background.
     */
    fun onBackPressed() {
        // Copying view into a local keeps the null check and both calls on the same reference.
        val view = view
        when {
            view != null && view.canGoBackInWebView() -> view.goBackInWebView()
            needsSamlLogin() -> samlProvider.selectLoginOptions()
            else -> exitToBackground()
        }
    }

    fun refreshView() {
        view?.updateProgress()
    }

    /**
     * The trailing '&' lets loginUrl append the next parameter directly. The URN is URL-encoded so
     * reserved characters stay inside the value.
     */
    private fun buildEntityIdParam(): String {
        return "EntityId=${URLEncoder.encode(samlInfo.urn, "utf-8")}&"
    }

    /**
     * Every assignment, including repeated equal values, refreshes the view's progress bar.
     */
    override var isLoading: Boolean
        get() = loading
        set(value) {
            loading = value
            view?.updateProgress()
        }

    override val loginUrl: String
        get() = "https://" + UrlHelper.extractHost(tenantService.getTenantUrl()) + "/saml?" + buildEntityIdParam() + "returnUrl=%2Fgenerateapitoken"

    /**
     * Each read creates a new client bound to this presenter.
     */
    override val webViewClient: WebViewClient
        get() = SamlWebViewClient(this)

    class SamlWebViewClient(
        private val pres: SamlLoginPresenter) : WebViewClient() {
        private val samlProvider = ServiceLocator.Instance.require(ISamlProvider::class.java)

        // A RedirectUrl query parameter is renamed to returnUrl and the rewritten URL is loaded
        // instead. A URL ending exactly in /SignIn, with no query, gets
        // returnUrl=%2Fgenerateapitoken appended. Returning true cancels the original navigation,
        // and false lets the WebView load it unchanged. The rename branch wins when both apply.
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val param = "RedirectUrl"
            val newParam = "returnUrl"
            val signInSuffix = "/SignIn"

            return when {
                request.url.queryParameterNames.contains(param) -> {
                    view.loadUrl(request.url.renameQuery(param, newParam).toString())
                    true
                }
                request.url.toString().endsWith(signInSuffix) -> {
                    view.loadUrl(request.url.toString() + "?$newParam=%2Fgenerateapitoken")
                    true
                }
                else -> false
            }

        }
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            pres.isLoading = true
            super.onPageStarted(view, url, favicon)
        }
        // Loading is cleared, then set again on the token page while the JavaScript reads the body
        // HTML. isAppVisible is raised only when credentials came through the auth dialog.
        override fun onPageFinished(view: WebView, url: String) {
            pres.isLoading = false
            if (url.endsWith("/generateapitoken")) {
                pres.isLoading = true
                view.evaluateJavascript("(function(){return window.document.body.outerHTML})();", SamlResult(object :
                    ICallback<String> {
                    override fun call(vararg params: String?) {
                        samlProvider.setSamlToken(params[0])
                    }
                }))
                if (pres.isCredentialsSubmitted()) InteractApplication.isAppVisible = true
            }
            super.onPageFinished(view, url)
        }

        // Shows a non-cancelable credentials dialog. Sign in marks credentials as submitted, shows
        // progress and passes the typed username and password to the handler. Cancel follows the
        // same path as the back button.
        override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler?, host: String?, realm: String?) {
            val contextThemeWrapper = ContextThemeWrapper(view?.context!!, R.style.AppTheme)
            val alertDialog = AlertDialog.Builder(contextThemeWrapper)
            val dialogView = LayoutInflater.from(view.context).inflate(R.layout.dialog_saml_login, view, false)
            alertDialog.setCancelable(false)
            alertDialog.setView(dialogView)
                .setPositiveButton(R.string.btnSignIn,
                    DialogInterface.OnClickListener { _, _ ->
                        pres.setCredentialsSubmitted(true)
                        pres.isLoading = true
                        handler?.proceed(dialogView?.findViewById<EditText>(R.id.username)?.text?.toString(),
                            dialogView?.findViewById<EditText>(R.id.password)?.text?.toString())
                    })
                .setNegativeButton(R.string.cancel,
                    DialogInterface.OnClickListener { _, _ ->
                        pres.onBackPressed()
                    })
                .show()
        }
    }
}
