package com.prirera.interact.content

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.TestServer
import com.prirera.interact.activities.MainActivity
import com.prirera.interact.activities.WebViewActivity
import com.prirera.interact.interfaces.ISharedPreferencesService
import com.prirera.interact.signIn
import com.prirera.interact.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {
    private fun notificationsTab(main: MainActivity): RecyclerView {
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_notifications
        lateinit var list: RecyclerView
        waitFor {
            list = main.findViewById(R.id.notification_recycler_view) ?: return@waitFor false
            list.measure(0, 0); list.layout(0, 0, 1080, 5000)
            (0 until list.childCount).any { list.getChildAt(it).findViewById<TextView>(R.id.text)?.text?.isNotEmpty() == true }
        }
        return list
    }

    private fun row(list: RecyclerView, text: String) = (0 until list.childCount).map { list.getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.text)?.text?.toString() == text }

    @Test
    fun tapMarksReadAndOpensLink() {
        val main = signIn()
        val list = notificationsTab(main)
        waitFor { ServiceLocator.Instance.require(ISharedPreferencesService::class.java).get("lastBadgeCount") != null }
        row(list, "Bob Baker commented on your blog post").performClick()
        waitFor { TestServer.server.requestLog().any { it.contains("/api/notification/401/markasread") } }
        lateinit var opened: android.content.Intent
        waitFor { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()?.also { opened = it } != null }
        assertEquals(WebViewActivity::class.java.name, opened.component?.className)
        assertTrue(opened.getStringExtra("extra.url")!!.contains("returnUrl=" + java.net.URLEncoder.encode("https://${TestServer.server.tenant()}/blog/post/101", "utf-8")))
    }
}
