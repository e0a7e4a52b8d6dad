/*
 * Signs in with the second test account, opens the notifications tab, taps one notification, and
 * then marks all as read. The tap must send a mark-as-read PUT for notification 405 and open a
 * WebViewActivity through the tenant's redirector, with the target URL-encoded as returnUrl. The
 * clear-all button must send markallasread, and the stored badge count must drop to "0".
 */
package com.prirera.interact.content

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prirera.interact.R
import com.prirera.interact.Screens
import com.prirera.interact.ServiceLocator
import com.prirera.interact.TestServer
import com.prirera.interact.activities.WebViewActivity
import com.prirera.interact.interfaces.ISharedPreferencesService
import com.prirera.interact.signIn
import com.prirera.interact.waitFor
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    /**
     * Reads the badge count the app keeps in shared preferences under lastBadgeCount. It is null
     * until one is stored and is compared as a string.
     */
    private fun badge() = ServiceLocator.Instance.require(ISharedPreferencesService::class.java).get("lastBadgeCount")

    @Test
    fun notificationsListTapMarksReadAndOpensLinkMarkAllReadClearsBadge() {
        val main = signIn("bob", "bob-pass")
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_notifications
        val list = main.findViewById<RecyclerView>(R.id.notification_recycler_view)
        // Waiting for a stored badge here means the final check for "0" looks at a value the app
        // has written.
        waitFor { list.row("Looks great!") != null && badge() != null }

        list.row("Looks great!")!!.performClick()
        waitFor { TestServer.server.requestLog().any { it.startsWith("PUT /api/notification/405/markasread") } }
        val web = Screens().next(WebViewActivity::class.java)
        val returnUrl = URLEncoder.encode("https://${TestServer.server.tenant()}/person/1", "utf-8")
        // The link goes through the redirector with a token, and returnUrl is the encoded address
        // of the person page.
        assertTrue(web.intent.getStringExtra("extra.url")!!.contains("/redirector?token=") )
        assertTrue(web.intent.getStringExtra("extra.url")!!.endsWith("returnUrl=$returnUrl"))

        main.findViewById<View>(R.id.clearAllNotificationsFAB).performClick()
        waitFor { TestServer.server.requestLog().any { it.startsWith("POST /api/notification/markallasread") } }
        waitFor { badge() == "0" }
    }
}
