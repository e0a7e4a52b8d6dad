package com.prirera.interact.content

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.prirera.interact.R
import com.prirera.interact.Screens
import com.prirera.interact.TestServer
import com.prirera.interact.activities.PersonProfileActivity
import com.prirera.interact.activities.WebViewActivity
import com.prirera.interact.helpers.WebLinksHandler
import com.prirera.interact.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewTest {
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun webViewLoadsTheSignedInPageAndHandsAProfileLinkToTheNativeScreen() {
        val main = signIn()
        val tenant = "https://${TestServer.server.tenant()}"
        WebLinksHandler.openUrlWithTitle("$tenant/redirector?token=t&returnUrl=%2Fnews", main, "News")
        val web = Screens().next(WebViewActivity::class.java)
        val view = web.findViewById<WebView>(R.id.contentWebView)
        assertEquals("$tenant/redirector?token=t&returnUrl=%2Fnews", shadowOf(view).lastLoadedUrl)

        val client = shadowOf(view).webViewClient
        assertTrue(client.shouldOverrideUrlLoading(view, request("$tenant/redirector?token=t&returnUrl=%2Fnews")))
        assertTrue(client.shouldOverrideUrlLoading(view, request("$tenant/person/2")))
        assertEquals(2, Screens().next(PersonProfileActivity::class.java).intent.getIntExtra("person_id", 0))
    }
}
