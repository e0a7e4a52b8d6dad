/*
 * Drives a WebView showing tenant pages: it proxies API GET requests through the app's OkHttp
 * client, reroutes clicked links, and hides a page while cleanup scripts strip elements after a
 * form post returns to a tenant page. shouldInterceptRequest marks a pending POST, and
 * onPageCommitVisible hides the view for that case. onPageFinished then runs the scripts, whose
 * callbacks are counted in onScriptLoaded before showWebView reveals the view.
 * shouldOverrideUrlLoading keeps isAuthRedirect and inWebView across calls, so later links depend
 * on earlier ones. Progress and history go to the ICallback arguments; titles and hand-offs go to
 * the optional IWebViewHost.
 */
package com.prirera.interact.helpers

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.widget.NestedScrollView
import com.prirera.interact.ServiceLocator
import com.prirera.interact.api.ICallback
import com.prirera.interact.interfaces.IRetrofitBuilder
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.interfaces.IWebRouteService
import com.prirera.interact.interfaces.IWebViewHost
import com.prirera.interact.navigation.SectionTypeWebView
import okhttp3.Request
import java.util.Locale

/**
 * When webViewNeedsURLHandlingInNewWebPage is true, no clicked link loads in this web view: each
 * goes to its section type's perform and the host is told. A given scrollView is scrolled to the
 * top instead of the web view.
 */
class CustomWebViewClient(
        private val webView: WebView,
        private var webViewNeedsURLHandlingInNewWebPage: Boolean, private val showProgress: ICallback<Boolean>,
        private val historyChanged: ICallback<Boolean>? = null,
        private val scrollView: NestedScrollView? = null
) : WebViewClient() {

    // Scripts to cleanup mobile web site before displaying to user
    private val cleanupScripts: Array<String> = arrayOf(
            "var element = document.getElementById('statusBar'); element.parentElement.removeChild(element);",
            "var element = document.getElementById('header'); element.parentElement.removeChild(element);",
            "var element = document.getElementById('breadcrumb_bg'); element.parentElement.removeChild(element);"
    )
    private val routeService: IWebRouteService
    private val apiUrl: String
    private val tenantUrl: String

    /**
     * Counts cleanup script callbacks for the current page. It is reset to 0 before each batch,
     * and the view is shown when it reaches cleanupScripts.size, which is 3.
     */
    private var scriptsLoaded: Int = 0

    // True while a post to the tenant site is pending
    private var isPostPending = false
    // True once an authentication redirect was seen
    private var isAuthRedirect = false

    // True if already in web view and links should open in the web view
    private var inWebView = false

    /**
     * Set after construction by setWebViewHost. Every call through it is null-safe, so the client
     * works without a host.
     */
    private var webViewHost : IWebViewHost? = null

    init {
        routeService = ServiceLocator.Instance.require(IWebRouteService::class.java)
        val tenantInfoService = ServiceLocator.Instance.require(ITenantInformationService::class.java)

        // Both base urls end in a slash and are lowercased, so prefix checks stop at a path
        // boundary and a domain written with capitals still matches.
        apiUrl = "https://${tenantInfoService.tenantInfo.apiDomain}/".lowercase(Locale.ENGLISH)
        tenantUrl = "https://${tenantInfoService.tenantUrl}/".lowercase(Locale.ENGLISH)
    }

    override fun onPageCommitVisible(view: WebView?, url: String?) {
        super.onPageCommitVisible(view, url)

        // After a post returns to a tenant page, the page stays hidden until the cleanup scripts
        // finish, so the elements they remove are not seen first.
        if (isReturningToTenantPage()) {
            view?.visibility = View.INVISIBLE
        }

        // Reports true when there is no page to go back to. view is asserted non-null.
        historyChanged?.call(*arrayOf(!view!!.canGoBack()))
    }

    override fun onPageFinished(view: WebView, url: String) {
        // Each finished page resets scroll to the top: on the NestedScrollView if one was given,
        // otherwise on the web view.
        val scrollTarget = scrollView ?: view
        scrollTarget.scrollTo(0, 0)

        // The same check as in onPageCommitVisible, made before isPostPending is cleared below.
        // showWebView then waits for all script callbacks.
        if (isReturningToTenantPage()) {
            scriptsLoaded = 0
            for (i in cleanupScripts.indices) {
                webView.evaluateJavascript(cleanupScripts[i]) { onScriptLoaded() }
            }
        } else {
            showWebView()
        }
        updateTitle(view.title, url)

        // Cleared after every finished page, so only the page that follows a POST gets cleanup.
        isPostPending = false
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        setProgressVisible(true)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Hide progress bar but don't do anything else for errors
        setProgressVisible(false)
    }

    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        // A null request gives the string "null", which matches neither prefix, so nothing is
        // intercepted.
        val requestUrl = request?.url.toString()

        // Api requests are loaded through the app's http client with the request headers
        if (requestUrl.startsWith(apiUrl, ignoreCase = true)) {
            // A non-null response is used in place of loading the url. proxyRequest gives null for
            // non-GET or failed calls, so the web view then loads normally.
            return proxyRequest(request!!, requestUrl)
        } else if (requestUrl.startsWith(tenantUrl, ignoreCase = true)
                && ("POST" == request?.method)) {
            // This callback runs off the main thread, while WebView getters belong on the UI
            // thread, so the check is posted. A post is marked pending only when the POST targets
            // the url the view originally loaded.
            ThreadHelper.runOnMainThread(Runnable {
                if (view?.originalUrl == requestUrl) {
                    isPostPending = true
                }
            })
        }

        return null
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        var url = request?.url.toString()

        // Turn on authentication redirect for authentication urls
        if (isAuthUrl(url)) {
            isAuthRedirect = true
        }
        // Do not load api urls, use tenant url
        if (url.startsWith(apiUrl, ignoreCase = true)) {
            url = url.replace(apiUrl, tenantUrl)
        }

        // Resolve tenant urls through the route service until an authentication redirect happens
        if (!webViewNeedsURLHandlingInNewWebPage && !isAuthRedirect && url.startsWith(tenantUrl, ignoreCase = true)) {
            // For example, tenantUrl + "a/b" becomes the route "/a/b".
            val externalUrl = url.removePrefix(tenantUrl)
            val uri = "/${externalUrl}"
            routeService.resolveRoute(uri)
                    .continueWith{
                        // Setting isAuthRedirect means the resolved url is not routed again when
                        // it loads. The link is consumed now by returning true below.
                        isAuthRedirect = true
                        view?.loadUrl(it.result)?: null
                    }

            return true
        }

        // The branches in order are: hand-off mode, sticky web view mode, web view section types,
        // and any other section type, which performs its own action.
        val linkSectionType = UrlHelper.resolveSectionType(url)
        if (webViewNeedsURLHandlingInNewWebPage) {
            val context = webView.context
            linkSectionType.perform(context)
            webViewHost?.onLinkHandedOff()
        } else if (inWebView) {
            // Once a stayOnWebView link has been followed, every later link loads here without
            // consulting its section type.
            loadUrlNoHeader(webView, url)
        } else if (linkSectionType is SectionTypeWebView) {
            val tenantInfoService = ServiceLocator.Instance.getService(ITenantInformationService::class.java)

            // Set in web view so that future urls should go to the web view
            if (linkSectionType.stayOnWebView) {
                inWebView = true
            }

            // Tenant urls load in the web view, other urls are handed to the link handler
            if (url.startsWith("https://${tenantInfoService!!.tenantUrl}", ignoreCase = true)) {
                loadUrlNoHeader(webView, url)
            } else {
                val context = webView.context
                WebLinksHandler.openUrl(url, context)
            }
        } else {
            val context = webView.context
            linkSectionType.perform(context)
            webViewHost?.onLinkHandedOff()
        }

        // Both exits return true, so the web view never follows a link by itself; any loading is
        // started by the code above.
        return true
    }

    fun setWebViewHost(host: IWebViewHost?){
        webViewHost = host
    }

    private fun onScriptLoaded() {
        scriptsLoaded++
        if (scriptsLoaded == cleanupScripts.size) {
            ThreadHelper.runOnMainThread(Runnable { showWebView() })
        }
    }

    private fun showWebView() {
        webView.visibility = View.VISIBLE
        setProgressVisible(false)
    }

    private fun isAuthUrl(url: String): Boolean {
        // Matches sign-in and token redirect paths on either host, ignoring case. Such urls turn
        // on isAuthRedirect and are skipped by updateTitle.
        return url.startsWith(apiUrl + "redirector?token=", ignoreCase = true) || url.startsWith(tenantUrl + "redirector?token=", ignoreCase = true) || url.startsWith(apiUrl + "signin?returnurl=", ignoreCase = true) || url.startsWith(tenantUrl + "signin?returnurl=", ignoreCase = true)
    }

    private fun loadUrlNoHeader(view: WebView?, url: String) {
        val headers = HashMap<String, String>()
        // The load carries a noHeader request header with the value "true".
        headers["noHeader"] = "true"
        view?.loadUrl(url, headers)
    }

    private fun isReturningToTenantPage(): Boolean {
        // If has back pages a post in progress, then check for return
        return webView.canGoBack() && isPostPending &&
                webView.originalUrl.startsWith(tenantUrl)
    }

    private fun setProgressVisible(visible: Boolean) {
        showProgress.call(*arrayOf(visible))
    }

    private fun proxyRequest(request: WebResourceRequest, url: String): WebResourceResponse? {
        return try {
            val retrofitBuilderService = ServiceLocator.Instance.require(IRetrofitBuilder::class.java)
            val client = retrofitBuilderService.httpClient
            // Only GET is proxied, because WebResourceRequest exposes no body. Anything else
            // returns null and loads normally.
            if (client != null && "GET".equals(request.method, ignoreCase = true)) {
                val builder = Request.Builder()
                        .url(url)


                // The web view's request headers, except accept-encoding, are copied so the API sees
                // the same headers. The content type defaults to text/plain.
                for ((key, value) in request.requestHeaders) {
                    // Leaving accept-encoding out lets OkHttp negotiate compression and decode the
                    // body itself before the stream reaches the web view.
                    if (!key.equals("accept-encoding", ignoreCase = true)) {
                        builder.addHeader(key, value)
                    }
                }
                // This blocking call runs on the web view's request thread, not the main thread.
                val response = client.newCall(builder.build()).execute()
                val responseBody = response.body
                val contentType = responseBody?.contentType()
                // For example, a content type of text/html; charset=ISO-8859-1 gives mime
                // text/html and encoding ISO-8859-1. An empty reason phrase becomes the code, such
                // as "200", since WebResourceResponse rejects an empty one. Repeated headers are
                // joined with ", ".
                WebResourceResponse(
                        contentType?.let { "${it.type}/${it.subtype}" } ?: "text/plain",
                        contentType?.charset()?.name() ?: "utf-8",
                        response.code,
                        response.message.ifEmpty { response.code.toString() },
                        response.headers.toMultimap().mapValues { it.value.joinToString(", ") },
                        responseBody?.byteStream()
                )
            } else {
                null
            }
        } catch (ex: Exception) {
            // Any failure, network errors included, gives null so the web view loads the url
            // itself.
            null
        }
    }

    private fun updateTitle(title: String?, url: String) {
        // Authentication pages never reach the host as shown pages.
        if (isAuthUrl(url)) {
            return
        }

        // A missing title or the placeholder "Loading" makes the url stand in for it.
        if (!(title.isNullOrEmpty() || title == "Loading")) {
            webViewHost?.onPageShown(title, url)
        } else {
            webViewHost?.onPageShown(url)
        }
    }
}
