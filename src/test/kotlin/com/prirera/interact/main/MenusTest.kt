/*
 * Checks the top menu drawer and a content area's side menu. Tapping the News row shows, hides and
 * shows its child row. Tapping Company News opens a content area for section 11, titled with that
 * name, and closes the drawer. The side menu, fetched by a side-menu request and opened from the
 * action bar, opens a document in the web screen.
 */
package com.prirera.interact.main

import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.Screens
import com.prirera.interact.TestServer
import com.prirera.interact.activities.ContentAreaActivity
import com.prirera.interact.activities.WebViewActivity
import com.prirera.interact.signIn
import com.prirera.interact.tapNavigation
import com.prirera.interact.topMenu.TopMenuView
import com.prirera.interact.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MenusTest {
    @Test
    fun topMenuExpandsAndOpensSectionWhoseSideMenuOpensItems() {
        val main = signIn()
        val screens = Screens()
        val drawers = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        main.findViewById<Toolbar>(R.id.toolbar).tapNavigation()
        val menu = main.findViewById<TopMenuView>(R.id.top_menu).findViewById<RecyclerView>(R.id.recycler)
        waitFor { row(menu, "News") != null }
        // The child is hidden before any tap, so the three taps below prove expand, collapse and
        // expand again.
        assertNull(row(menu, "Company News"))
        row(menu, "News")!!.performClick()
        waitFor { row(menu, "Company News") != null }
        row(menu, "News")!!.performClick()
        waitFor { row(menu, "Company News") == null }
        row(menu, "News")!!.performClick()
        waitFor { row(menu, "Company News") != null }

        row(menu, "Company News")!!.performClick()
        val area = screens.next(ContentAreaActivity::class.java)
        assertEquals(11, area.intent.getIntExtra("SectionId", -1))
        assertEquals("Company News", area.supportActionBar!!.title)
        // The start drawer on the main screen must close once the content area has opened.
        waitFor { !drawers.isDrawerOpen(GravityCompat.START) }

        val side = area.findViewById<RecyclerView>(R.id.menu_side)
        waitFor { row(side, "Staff handbook") != null }
        assertTrue(TestServer.server.requestLog().any { "/side-menu" in it })
        shadowOf(area).clickMenuItem(R.id.action_menu)
        settle(area)
        assertTrue(area.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.END))
        row(side, "Staff handbook")!!.performClick()
        val web = screens.next(WebViewActivity::class.java)
        // The side item's document id appears URL-encoded inside the url extra.
        assertTrue(web.intent.getStringExtra("extra.url")!!, "Document.aspx%3Fid%3D503" in web.intent.getStringExtra("extra.url")!!)
    }
}
