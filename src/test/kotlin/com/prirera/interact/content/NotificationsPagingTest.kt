package com.prirera.interact.content

import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prirera.interact.R
import com.prirera.interact.TestServer
import com.prirera.interact.main.pullDown
import com.prirera.interact.signIn
import com.prirera.interact.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NotificationsPagingTest {
    private fun pagesFetched() = TestServer.server.requestLog().filter { it.startsWith("GET /api/notification?") }.map { it.substringAfter("?").substringBefore("&unreadOnly") }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))

    /** The texts of the rows on screen, the list laid out at its own size. */
    private fun RecyclerView.onScreen() = (0 until childCount).flatMap { getChildAt(it).texts() }

    @Test
    fun scrollingToTheEndFetchesTheNextPageUntilAShortOneAndPullingRefreshes() {
        val main = signIn()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_notifications
        val list = main.findViewById<RecyclerView>(R.id.notification_recycler_view)
        waitFor { idle(); "Staff handbook" in list.onScreen() }

        // Alice has 64 notifications: scrolling down the first page of 50 fetches the next one, which is short and ends the list.
        scrollUntil(list, list.height / 2) { "Issue 15" in list.onScreen() }
        waitFor { idle(); list.adapter!!.itemCount == 1 + 64 } // the banner and the notifications, no placeholder rows
        scrollUntil(list, list.height) { !list.canScrollVertically(1) }
        assertTrue(list.onScreen().toString(), list.onScreen().takeLast(3).contains("Issue 1"))
        assertEquals(listOf("offset=0&limit=50", "offset=50&limit=50"), pagesFetched())

        // Back at the top, the user pulls the list down: the first page is fetched again and the spinner stops with it shown.
        scrollUntil(list, -list.height) { !list.canScrollVertically(-1) }
        val swipe = list.parent as SwipeRefreshLayout // the home tab's has the same id
        pullDown(swipe)
        waitFor { idle(); pagesFetched().size == 3 && !swipe.isRefreshing && "Staff handbook" in list.onScreen() }
        assertEquals("offset=0&limit=50", pagesFetched().last())
    }

    /** Scrolls [list] by [dy] a step at a time, as a finger does, until [done]. */
    private fun scrollUntil(list: RecyclerView, dy: Int, done: () -> Boolean) = waitFor { idle(); done() || run { list.scrollBy(0, dy); false } }
}
