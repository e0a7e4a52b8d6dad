/*
 * Walks the main screen's chrome after sign-in. Each bottom navigation tab must move the pager to
 * its index, host the expected fragment and set the action bar title. The navigation icon opens
 * the start drawer and the more menu item opens the end drawer, each with its menu loaded. The
 * search tab's toolbar box must send its query to the server. settle, reused by other tests, plays
 * window animations through so drawer state can be asserted.
 */
package com.prirera.interact.main

import android.view.View
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prirera.interact.R
import com.prirera.interact.TestServer
import com.prirera.interact.activities.MainActivity
import com.prirera.interact.fragments.HostFragment
import com.prirera.interact.home.HomePageFragment
import com.prirera.interact.notifications.NotificationsFragment
import com.prirera.interact.peopleDirectory.PeopleFragment
import com.prirera.interact.search.SearchTabFragment
import com.prirera.interact.signIn
import com.prirera.interact.tapNavigation
import com.prirera.interact.topMenu.TopMenuView
import com.prirera.interact.timeline.timelineTab.TimelineTabFragment
import com.prirera.interact.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun tabsSwitchPageAndTitleDrawersOpenMenusSearchBoxSearches() {
        val main = signIn()
        val nav = main.findViewById<BottomNavigationView>(R.id.bottom_navigation)
        val pager = main.findViewById<ViewPager>(R.id.viewpager)
        val pages = listOf(R.id.action_address_book to PeopleFragment::class, R.id.action_notifications to NotificationsFragment::class,
            R.id.action_search to SearchTabFragment::class, R.id.action_timeline to TimelineTabFragment::class, R.id.action_home to HomePageFragment::class)
        for ((action, page) in pages) {
            nav.findViewById<View>(action).performClick()
            val index = MainActivity.getTabIndexForAction(action)
            waitFor { pager.currentItem == index }
            // The page is taken through the adapter's instantiateItem. It must be a HostFragment
            // whose current fragment has the expected type.
            assertTrue(page.isInstance((pager.adapter!!.instantiateItem(pager, index) as HostFragment).currentFragment))
            assertEquals(main.getString(MainActivity.getTabTitleForIndex(index)), main.supportActionBar!!.title)
        }

        val drawers = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        toolbar.tapNavigation()
        // The drawer slides in by animation, so isDrawerOpen is checked only after settle has
        // drawn the frames.
        settle(main)
        assertTrue(drawers.isDrawerOpen(GravityCompat.START))
        waitFor { texts(main.findViewById<TopMenuView>(R.id.top_menu)).containsAll(listOf("News", "Policies", "Help desk")) }
        main.onBackPressed()
        settle(main)
        assertTrue(!drawers.isDrawerOpen(GravityCompat.START))
        shadowOf(main).clickMenuItem(R.id.menu_action_more)
        settle(main)
        assertTrue(drawers.isDrawerOpen(GravityCompat.END))
        waitFor { "Alice Archer" in texts(main.findViewById(R.id.menu_more)) }
        main.onBackPressed()

        nav.findViewById<View>(R.id.action_search).performClick()
        // lateinit because the box is found inside the wait below and used after it.
        lateinit var box: SearchView
        // Only the toolbar's direct children are searched, and the first SearchView among them is
        // kept.
        waitFor { (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<SearchView>().firstOrNull()?.also { box = it } != null }
        box.setQuery("handbook", true)
        waitFor { TestServer.server.requestLog().any { it.startsWith("GET /api/search") && "handbook" in it } }
    }
}

/** Lets [activity]'s window run its animations (a drawer sliding in or out) to the end, drawing frame after frame. */
fun settle(activity: android.app.Activity) {
    val window = activity.window.decorView
    // The size is held to at least 1 by 1 because createBitmap rejects a zero size.
    val canvas = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(window.width.coerceAtLeast(1), window.height.coerceAtLeast(1), android.graphics.Bitmap.Config.ARGB_8888))
    // 40 steps of 25 ms advance the main looper by 1 s in all. A draw after each step moves the
    // animations on.
    repeat(40) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25))
        window.draw(canvas)
    }
}
