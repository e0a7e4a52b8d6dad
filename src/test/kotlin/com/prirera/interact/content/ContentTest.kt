/*
 * Covers three routes into content from the signed-in home screen: app links from the more menu, a
 * content area from the top menu with its search and side menu, and a content widget's view-all
 * page. Each test taps with performClick and waits with waitFor and the row helper until rows are
 * bound. It then checks the server's request log or the extra.url given to the WebViewActivity
 * that opens.
 */
package com.prirera.interact.content

import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.Screens
import com.prirera.interact.TestServer
import com.prirera.interact.activities.AppLinksActivity
import com.prirera.interact.activities.ContentAreaActivity
import com.prirera.interact.activities.ExtendedContentActivity
import com.prirera.interact.activities.WebViewActivity
import com.prirera.interact.signIn
import com.prirera.interact.topMenu.TopMenuView
import com.prirera.interact.waitFor
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class ContentTest {
    @Test
    fun appLinksListActiveLinksAndOpenOneThroughTheTenantRoute() {
        val main = signIn()
        val more = main.findViewById<View>(R.id.menu_more)
        // The links button becomes visible only after the more menu has loaded, so the tap waits
        // for VISIBLE.
        waitFor { more.findViewById<View>(R.id.btn_my_links).visibility == View.VISIBLE }
        more.findViewById<View>(R.id.btn_my_links).performClick()
        val screens = Screens()
        val links = screens.next(AppLinksActivity::class.java).findViewById<RecyclerView>(R.id.applinks_recycler_view)
        waitFor { links.row("Help desk") != null && links.row("Expenses") != null }
        // Old portal must not be listed. The check runs after the other two links are bound, so a
        // missing row means it was left out, not that it is still loading.
        assertNull(links.row("Old portal"))
        links.row("Help desk")!!.performClick()
        val web = screens.next(WebViewActivity::class.java)
        assertTrue(web.intent.getStringExtra("extra.url")!!.endsWith("returnUrl=" + URLEncoder.encode("https://${TestServer.server.tenant()}/helpdesk", "utf-8")))
    }

    @Test
    fun contentAreaListsSectionSearchesItAndOpensSideMenuItem() {
        val main = signIn()
        val menu = main.findViewById<TopMenuView>(R.id.top_menu).findViewById<RecyclerView>(R.id.recycler)
        waitFor { menu.row("Policies") != null }
        menu.row("Policies")!!.performClick()
        val screens = Screens()
        val area = screens.next(ContentAreaActivity::class.java)
        val list = area.findViewById<RecyclerView>(R.id.recycler)
        waitFor { list.row("Staff handbook") != null && list.row("Expenses policy") != null }

        // With submit set to true the query is sent as a search. The logged request must carry
        // both section 20 and the term.
        area.findViewById<SearchView>(R.id.search_bar).setQuery("expenses", true)
        waitFor { TestServer.server.requestLog().any { it.contains("sectionId=20") && it.contains("searchTerm=expenses") } }
        // After the search only the matching row remains.
        waitFor { list.row("Staff handbook") == null && list.row("Expenses policy") != null }

        val side = area.findViewById<RecyclerView>(R.id.menu_side)
        waitFor { side.row("Staff handbook") != null }
        side.row("Staff handbook")!!.performClick()
        val web = screens.next(WebViewActivity::class.java)
        // The side menu item opens a document page, whose path is URL-encoded at the end of
        // extra.url.
        assertTrue(web.intent.getStringExtra("extra.url")!!.endsWith(URLEncoder.encode("/Interact/Pages/Content/Document.aspx?id=503", "utf-8")))
    }

    @Test
    fun extendedContentWidgetListsItsPages() {
        val main = signIn()
        val home = main.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { home.row("Latest news")?.findViewById<View>(R.id.widget_content_view_all_label) != null }
        home.row("Latest news")!!.findViewById<View>(R.id.widget_content_view_all_label).performClick()
        val extended = Screens().next(ExtendedContentActivity::class.java)
        val list = extended.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.row("Welcome to the new intranet") != null }
        // The extended list is checked against the widget's content request by its path prefix.
        assertTrue(TestServer.server.requestLog().any { it.startsWith("GET /api/widget/mobile-content/1") })
    }
}
