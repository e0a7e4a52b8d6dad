/*
 * Checks that EventHandler.navigateToUrl sends each kind of link to its screen. App paths open
 * their activities with the ids taken from the url. tel and mailto links start dial and wrapped
 * mail intents. An unsupported path shows a dialog. Notifications and search links switch the main
 * pager's tab, and the search link also fills the toolbar's search box.
 */
package com.prirera.interact.main

import android.app.Activity
import android.content.Intent
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.prirera.interact.R
import com.prirera.interact.Screens
import com.prirera.interact.activities.BlogPostExpandedActivity
import com.prirera.interact.activities.BlogsListingPageActivity
import com.prirera.interact.activities.ContentAreaActivity
import com.prirera.interact.activities.MainActivity
import com.prirera.interact.activities.MyProfileActivity
import com.prirera.interact.activities.PersonProfileActivity
import com.prirera.interact.activities.PersonProfileAllBlogsListingActivity
import com.prirera.interact.activities.WebViewActivity
import com.prirera.interact.helpers.EventHandler
import com.prirera.interact.signIn
import com.prirera.interact.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LinksTest {
    @Test
    fun linksOpenTheScreenOfTheirSectionType() {
        val main = signIn()
        val screens = Screens()
        // Navigates, waits for the next activity of that type that passes check, then finishes it
        // before the next link is tried.
        fun <T : Activity> opens(url: String, type: Class<T>, check: (T) -> Boolean = { true }) {
            EventHandler.navigateToUrl(url, main)
            screens.next(type, check).finish()
        }
        opens("/helpdesk", WebViewActivity::class.java) { "helpdesk" in it.intent.getStringExtra("extra.url")!! }
        opens("/blog/post/101", BlogPostExpandedActivity::class.java) { "Our intranet relaunch" in it.intent.getStringExtra("BlogPost")!! }
        opens("/blog", BlogsListingPageActivity::class.java)
        opens("/person/2", PersonProfileActivity::class.java) { it.intent.getIntExtra("person_id", -1) == 2 }
        // Person 1 is expected on MyProfileActivity, while person 2 above goes to
        // PersonProfileActivity.
        opens("/person/1", MyProfileActivity::class.java)
        opens("/person/3?section=blog", PersonProfileAllBlogsListingActivity::class.java) { it.intent.getIntExtra("person_id", -1) == 3 }
        opens("/Interact/Pages/Section/SubFullOne.aspx?Section=20", ContentAreaActivity::class.java) { it.intent.getIntExtra("SectionId", -1) == 20 }

        EventHandler.navigateToUrl("tel:+442079460101", main)
        // nextStartedActivity takes the intents the activity started, oldest first; they are
        // recorded rather than launched.
        assertEquals(Intent.ACTION_DIAL, shadowOf(main).nextStartedActivity.action)
        EventHandler.navigateToUrl("mailto:bob@example.com", main)
        // The mail link arrives wrapped: the started intent carries the mailto intent in
        // EXTRA_INTENT, as a chooser intent does.
        assertEquals("mailto:bob@example.com", shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.dataString)

        EventHandler.navigateToUrl("/admin/settings", main)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(main.getString(R.string.content_not_supported) in texts(ShadowDialog.getLatestDialog().window!!.decorView))
        ShadowDialog.getLatestDialog().dismiss()

        val pager = main.findViewById<ViewPager>(R.id.viewpager)
        EventHandler.navigateToUrl("/notifications", main)
        // Pager indices 3 and 4 are the tabs expected for notifications and for search.
        waitFor { pager.currentItem == 3 }
        EventHandler.navigateToUrl("/search?q=handbook", main)
        waitFor { pager.currentItem == 4 }
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        waitFor { (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<androidx.appcompat.widget.SearchView>().any { it.query.toString() == "handbook" } }
    }
}
