package com.prirera.interact.content

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prirera.interact.R
import com.prirera.interact.TestServer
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
        assertTrue(swipe.isRefreshing)
        waitFor { idle(); pagesFetched().size == 3 && !swipe.isRefreshing && "Staff handbook" in list.onScreen() }
        assertEquals("offset=0&limit=50", pagesFetched().last())
    }

    /** Scrolls [list] by [dy] a step at a time, as a finger does, until [done]. */
    private fun scrollUntil(list: RecyclerView, dy: Int, done: () -> Boolean) = waitFor { idle(); done() || run { list.scrollBy(0, dy); false } }

    /** Drags [view] down from its top as a finger pulling to refresh, and lets the spinner's animation end. */
    private fun pullDown(view: SwipeRefreshLayout) {
        val t = SystemClock.uptimeMillis()
        val x = view.width / 2f
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20f, 0))
        for (step in 1..10) view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, 20f + step * 30, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, 320f, 0))
        repeat(20) { idle() }
        // On a device, drawing the spinner ends its animation with View.onAnimationEnd, which calls the refresh listener;
        // Robolectric runs the animation without drawing it.
        val spinner = (0 until view.childCount).map { view.getChildAt(it) }.first { it.javaClass.simpleName == "CircleImageView" }
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
    }
}
