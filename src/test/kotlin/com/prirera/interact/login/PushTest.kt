/*
 * Delivers a push message to an InteractFirebaseMessagingService built by Robolectric while a user
 * is signed in. Two results must follow. First, a notification that carries the app's notification
 * title and the message text. Second, the notifications tab on the main screen switching its icon
 * to the dot drawable.
 */
package com.prirera.interact.login

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.messaging.RemoteMessage
import com.prirera.interact.R
import com.prirera.interact.pushnotifications.InteractFirebaseMessagingService
import com.prirera.interact.signIn
import com.prirera.interact.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    @Test
    fun pushReceivedWhileSignedInShowsANotificationAndTheNotificationsDot() {
        val main = signIn()
        val app = RuntimeEnvironment.getApplication()
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        val service = Robolectric.buildService(InteractFirebaseMessagingService::class.java).create().get()

        // Firebase hands each message to the service on a worker thread of its own.
        Thread { service.onMessageReceived(RemoteMessage.Builder("1000@gcm.googleapis.com").addData("message", "Bob posted a news item").build()) }
            .apply { start(); join() }

        waitFor { notifications.allNotifications.isNotEmpty() }
        // The last notification is taken because others may already be listed.
        val shown = notifications.allNotifications.last()
        assertEquals(app.getString(R.string.notification_title), shown.extras.getCharSequence(NotificationCompat.EXTRA_TITLE).toString())
        assertEquals("Bob posted a news item", shown.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString())
        val tab = main.findViewById<BottomNavigationView>(R.id.bottom_navigation).menu.findItem(R.id.action_notifications)
        // createdFromResId tells which drawable resource the tab icon was loaded from.
        waitFor { shadowOf(tab.icon).createdFromResId == R.drawable.selector_tab_notification_dot }
    }
}
