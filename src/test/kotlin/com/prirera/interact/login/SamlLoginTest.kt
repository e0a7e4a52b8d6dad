/*
 * Runs SAML login end to end even though Robolectric's web view loads nothing. Browser plays the
 * web engine: it fetches pages over HTTP and tells the app's WebViewClient about page starts,
 * finishes and redirects. The test opens the company sign-on option, loads the identity provider's
 * form, and posts the form's hidden fields along with alice's credentials. It then passes the
 * final page body to the script callback the app registered. The test ends when MainActivity is
 * logged in and /token has received a refresh-token grant carrying the token from that body.
 */
package com.prirera.interact.login

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import com.google.gson.Gson
import com.prirera.interact.R
import com.prirera.interact.Screens
import com.prirera.interact.ServiceLocator
import com.prirera.interact.TestServer
import com.prirera.interact.activities.LoginOptionsActivity
import com.prirera.interact.activities.MainActivity
import com.prirera.interact.activities.SamlLoginActivity
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.tap
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SamlLoginTest {
    @Test
    fun signInOnTheIdentityProvidersPageInTheWebViewOpensTheMainScreen() {
        val screens = Screens().launch()
        screens.enterTenant()
        val frame = screens.next(LoginOptionsActivity::class.java).findViewById<LinearLayout>(R.id.frame)
        (0 until frame.childCount).map { frame.getChildAt(it) }.first { it is Button && it.text.toString() == "Company single sign-on" }.tap()

        val web = screens.next(SamlLoginActivity::class.java).findViewById<WebView>(R.id.webView)
        val browser = Browser(web)
        val start = shadowOf(web).lastLoadedUrl
        val form = browser.load(start)
        // Each hidden input becomes a pair, for example name="RelayState" value="abc" gives
        // RelayState to abc; in the map sum the credentials come last, so they override any field
        // with the same name.
        val hidden = Regex("name=\"(\\w+)\" value=\"([^\"]*)\"").findAll(form).associate { it.groupValues[1] to it.groupValues[2] }
        // The form's action may be relative, so it is resolved against the start URL.
        browser.load(URL(URL(start), Regex("action=\"([^\"]+)\"").find(form)!!.groupValues[1]).toString(),
            hidden + mapOf("username" to "alice", "password" to "alice-pass"))
        // The app reads the token from the page body, which the web view hands to its script callback as a JSON string.
        val body = Regex("<body>.*</body>").find(browser.page)!!.value
        // Gson wraps the body in quotes and escapes it, matching how evaluateJavascript delivers a
        // string result.
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue(Gson().toJson(body))

        screens.next(MainActivity::class.java) { ServiceLocator.Instance.require(IAuthenticationService::class.java).isLoggedIn }
        // The first value="..." in the body is taken as the token, and a refresh grant containing
        // it must appear in the request log.
        val token = Regex("value=\"([^\"]+)\"").find(body)!!.groupValues[1]
        assertTrue(TestServer.server.requestLog().any { it.startsWith("POST /token") && "grant_type=refresh_token" in it && token in it })
    }

    /** What the device's web view does with the pages (Robolectric's runs none): loads them, follows redirects, keeps the cookie. */
    private class Browser(val web: WebView) {
        /**
         * Holds the last body read; when the app takes over a redirect, load returns this
         * unchanged.
         */
        var page = ""
        /**
         * Keeps only the name=value part before ';' of the latest Set-Cookie and sends it with
         * every request; it is empty until a site sets one.
         */
        private var cookie = ""
        private val client = shadowOf(web).webViewClient

        fun load(url: String, form: Map<String, String>? = null): String {
            // The client hears of the page before the request is made, as it would from an engine.
            client.onPageStarted(web, url, null)
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = false
            connection.setRequestProperty("Cookie", cookie)
            if (form != null) {
                connection.doOutput = true
                // Writing a body turns the request into a POST; values are URL-encoded, keys are
                // sent as they are.
                connection.outputStream.write(form.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "utf-8")}" }.toByteArray())
            }
            // Reading the first header sends the request, so the cookie and body above must
            // already be in place.
            connection.getHeaderField("Set-Cookie")?.let { cookie = it.substringBefore(';') }
            val location = connection.getHeaderField("Location")
            if (location != null) {
                val next = URL(URL(url), location).toString()
                // Each redirect hop is offered to the client first; on true the app has taken it
                // and loading stops, otherwise the hop is followed as a plain GET without the
                // form.
                if (!client.shouldOverrideUrlLoading(web, Request(Uri.parse(next)))) load(next)
                return page
            }
            // onPageFinished is only reported for pages that are actually read, never for
            // redirects.
            page = connection.inputStream.bufferedReader().readText()
            client.onPageFinished(web, url)
            return page
        }
    }

    private class Request(private val uri: Uri) : WebResourceRequest {
        override fun getUrl() = uri
        override fun isForMainFrame() = true
        /**
         * Marked as a redirect without a gesture, unlike a user's tap.
         */
        override fun isRedirect() = true
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
