/*
 * Walks the more menu: its header shows the signed-in person's name and job title, four buttons
 * each open their screen, and logout ends the session. One Screens, made before the first tap,
 * serves each later next call in the order the buttons are tapped.
 */
package com.prirera.interact.content

import android.view.View
import android.widget.TextView
import com.prirera.interact.R
import com.prirera.interact.Screens
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.AppLinksActivity
import com.prirera.interact.activities.FavouritesActivity
import com.prirera.interact.activities.MyProfileActivity
import com.prirera.interact.activities.PersonProfileAllBlogsListingActivity
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.signIn
import com.prirera.interact.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoreMenuTest {
    @Test
    fun moreMenuShowsProfileOpensItsScreensAndLogsOut() {
        val main = signIn()
        val more = main.findViewById<View>(R.id.menu_more)
        waitFor { more.findViewById<TextView>(R.id.personName).text.toString() == "Alice Archer" }
        assertEquals("Communications Manager", more.findViewById<TextView>(R.id.personJobTitle).text.toString())

        val screens = Screens()
        more.findViewById<View>(R.id.btn_my_profile).performClick()
        screens.next(MyProfileActivity::class.java)
        // The links button shows only after loading, so it is awaited. The favourites and blog
        // buttons are tapped without waiting.
        waitFor { more.findViewById<View>(R.id.btn_my_links).visibility == View.VISIBLE }
        more.findViewById<View>(R.id.btn_my_links).performClick()
        screens.next(AppLinksActivity::class.java)
        more.findViewById<View>(R.id.btn_favourites).performClick()
        screens.next(FavouritesActivity::class.java)
        more.findViewById<View>(R.id.btn_my_blog).performClick()
        // The blog button must pass the signed-in person's id, 1, as person_id. A missing extra
        // reads as the default 0 and fails the check.
        assertEquals(1, screens.next(PersonProfileAllBlogsListingActivity::class.java).intent.getIntExtra("person_id", 0))


        more.findViewById<View>(R.id.btn_logout).performClick()
        // Logout is checked through the authentication service's isLoggedIn flag, not through the
        // screen.
        waitFor { !ServiceLocator.Instance.require(IAuthenticationService::class.java).isLoggedIn }
    }
}
