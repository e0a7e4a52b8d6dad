/*
 * Drives the in-app web view under Robolectric, which renders no pages, so these tests act as the
 * device's web engine themselves. The first test opens a tenant URL through WebLinksHandler and
 * checks that the web view was given exactly that URL. It then feeds link taps to the view's
 * client through shouldOverrideUrlLoading to see which links the app takes over. The second test
 * signs in and opens a news item. It replays the page and a file link through engineLoad, so
 * cookies and redirects behave as they would on a device, then passes the final response to the
 * download listener and expects a viewer intent with readable content.
 */
package com.prirera.interact.content

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.Screens
import com.prirera.interact.TestServer
import com.prirera.interact.activities.PersonProfileActivity
import com.prirera.interact.activities.WebViewActivity
import com.prirera.interact.helpers.WebLinksHandler
import com.prirera.interact.main.row
import com.prirera.interact.timeline.WorkKeepingJobScheduler
import com.prirera.interact.timeline.runEnqueuedWork
import com.prirera.interact.waitFor
import java.io.File
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import com.prirera.interact.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A tap on a link to [url] in a web page. */
private fun request(url: String) = object : WebResourceRequest {
    // Every field but the URL is fixed: a main-frame GET made with a gesture and not a redirect,
    // the shape of an ordinary tap on a link.
    override fun getUrl() = Uri.parse(url)
    override fun isForMainFrame() = true
    override fun isRedirect() = false
    override fun hasGesture() = true
    override fun getMethod() = "GET"
    override fun getRequestHeaders() = emptyMap<String, String>()
}

@RunWith(RobolectricTestRunner::class)
class WebViewTest {
    @Test
    fun webViewLoadsTheSignedInPageAndHandsAProfileLinkToTheNativeScreen() {
        val main = signIn()
        val tenant = "https://${TestServer.server.tenant()}"
        WebLinksHandler.openUrlWithTitle("$tenant/redirector?token=t&returnUrl=%2Fnews", main, "News")
        val web = Screens().next(WebViewActivity::class.java)
        val view = web.findViewById<WebView>(R.id.contentWebView)
        // The shadow's lastLoadedUrl records what was passed to loadUrl, so equality shows the URL
        // was loaded unchanged, including the query string and the encoded returnUrl.
        assertEquals("$tenant/redirector?token=t&returnUrl=%2Fnews", shadowOf(view).lastLoadedUrl)

        val client = shadowOf(view).webViewClient
        // A true result means the app handles the link itself instead of letting the view
        // navigate; for "/person/2" it must start PersonProfileActivity with person_id 2 taken
        // from the path.
        assertTrue(client.shouldOverrideUrlLoading(view, request("$tenant/redirector?token=t&returnUrl=%2Fnews")))
        assertTrue(client.shouldOverrideUrlLoading(view, request("$tenant/person/2")))
        assertEquals(2, Screens().next(PersonProfileActivity::class.java).intent.getIntExtra("person_id", 0))
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WorkKeepingJobScheduler::class])
class WebViewDownloadTest {
    /**
     * A getter, so each use fetches the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * What the device's web engine does when the web view loads [url]: sends the web view's cookies, keeps those the
     * site sets, follows redirects, and returns the last answer.
     */
    private fun engineLoad(url: String): HttpsURLConnection {
        // Redirects are switched off so each hop passes through this function and the cookie jar.
        // A 302, for example, gives 302 / 100 == 3, and its Location is resolved against the
        // current URL, so a relative path becomes absolute before it is loaded next.
        val c = URL(url).openConnection() as HttpsURLConnection
        c.instanceFollowRedirects = false
        // The Cookie header has to be set before the request is sent, and the getHeaderField call
        // on the next line is what sends it, so these two lines cannot swap.
        CookieManager.getInstance().getCookie(url)?.let { c.setRequestProperty("Cookie", it) }
        c.getHeaderField("Set-Cookie")?.let { CookieManager.getInstance().setCookie(url, it) }
        return if (c.responseCode / 100 == 3) engineLoad(URL(URL(url), c.getHeaderField("Location")).toString()) else c
    }

    @Test
    fun aFileLinkInTheWebViewIsDownloadedAndHandedToAViewer() {
        // Grants the storage permissions on the shadow application so that permission checks on
        // the download path pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A device's external storage has its Download folder.
        File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).mkdirs()
        val main = signIn()
        val home = main.findViewById<RecyclerView>(R.id.recyclerView)
        // The home feed fills in only after sign-in, so the test waits for the row before it
        // clicks it.
        waitFor { row(home, "Quarterly results published") != null }
        row(home, "Quarterly results published")!!.performClick()
        val view = Screens().next(WebViewActivity::class.java).findViewById<WebView>(R.id.contentWebView)
        val page = shadowOf(view).lastLoadedUrl
        // Loading the page stores the cookies the site sets in the CookieManager, and the file
        // request sends them later.
        engineLoad(page)

        // The user taps a link to a file: the page's client sends it through the tenant's sign-in, the engine finds a file.
        assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, request("https://${TestServer.server.tenant()}/files/42")))
        // The client answered true and is expected to load a new URL in the view; the wait ends
        // when lastLoadedUrl differs from the news page.
        waitFor { shadowOf(view).lastLoadedUrl != page }
        val file = engineLoad(shadowOf(view).lastLoadedUrl)
        // Passes what a real engine would pass: the final URL after redirects, an empty user
        // agent, the Content-Disposition header, the content type and the length.
        shadowOf(view).downloadListener.onDownloadStart(file.url.toString(), "", file.getHeaderField("Content-Disposition"), file.contentType, file.contentLengthLong)

        // Runs the work queued during the download; the config installs WorkKeepingJobScheduler as
        // a shadow for this class.
        runEnqueuedWork()
        // Peeking leaves the intent queued, so nextStartedActivity on the next line takes that
        // same intent.
        waitFor { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val viewer = shadowOf(app).nextStartedActivity
        // The viewer must receive a content URI under the app's provider authority, not a file
        // path; reading it through the content resolver shows the file's bytes reach the viewer.
        assertEquals("com.prirera.interact.provider", viewer.data!!.authority)
        assertEquals("text/plain", viewer.type)
        app.contentResolver.openInputStream(viewer.data!!)!!.use { assertTrue(String(it.readBytes()).startsWith("Agenda: 1. Welcome")) }
    }
}
