/*
 * Tests the home page's widgets and holds view helpers that the other main-screen tests reuse.
 * texts collects the visible text of a view tree, laying out recycler views first so their rows
 * are bound. row uses texts to find the list child that shows a text, and descends into a widget's
 * inner list when there is one. pullDown performs a pull-to-refresh with touch events and drawn
 * frames.
 */
package com.prirera.interact.main

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.prirera.interact.R
import com.prirera.interact.Screens
import com.prirera.interact.TestServer
import com.prirera.interact.activities.BlogPostExpandedActivity
import com.prirera.interact.activities.ExtendedTimelineActivity
import com.prirera.interact.activities.TimelinePostExpandedActivity
import com.prirera.interact.activities.WebViewActivity
import com.prirera.interact.signIn
import com.prirera.interact.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowView
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeWidgetsTest {
    /**
     * Counts logged requests with the prefix. The tests compare counts taken before and after an
     * action instead of expecting exact totals.
     */
    private fun requests(prefix: String) = TestServer.server.requestLog().count { it.startsWith(prefix) }

    @Test
    fun homeShowsWidgetsUnderBannerAndPullRefreshes() {
        val main = signIn()
        val home = main.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { texts(home).containsAll(listOf("Welcome week", "Latest news", "Quarterly results published", "Expenses policy", "Policies", "Anyone up for lunch?")) }
        assertEquals("Welcome week", texts(home)[0])

        val layouts = requests("GET /api/homepage/1/layout")
        val contents = requests("GET /api/widget/mobile-content/1")
        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        pullDown(swipe)
        // Both the layout and the widget content must be fetched again. The next wait then
        // requires that the spinner has stopped and the content is still shown.
        waitFor { requests("GET /api/homepage/1/layout") > layouts && requests("GET /api/widget/mobile-content/1") > contents }
        waitFor { !swipe.isRefreshing && "Quarterly results published" in texts(home) }
    }

    @Test
    fun favouriteAndUnfavouriteFromContentWidget() {
        val main = signIn()
        val home = main.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { row(home, "Expenses policy") != null }
        // A lambda rather than a value, so each call finds the row again after a click may have
        // rebound it.
        val star = { row(home, "Expenses policy")!!.findViewById<View>(R.id.favouriteImage) }
        assertEquals(main.getString(R.string.cd_favourites_add), star().contentDescription)
        star().performClick()
        waitFor { requests("PUT /api/page/504/favourites") > 0 }
        waitFor { star().contentDescription == main.getString(R.string.cd_favourites_remove) }
        star().performClick()
        waitFor { requests("DELETE /api/page/504/favourites") > 0 }
        waitFor { star().contentDescription == main.getString(R.string.cd_favourites_add) }
    }

    @Test
    fun openWidgetItemsAndViewAllTimeline() {
        val main = signIn()
        val screens = Screens()
        val home = main.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { row(home, "Quarterly results published") != null && row(home, "Anyone up for lunch?") != null }

        row(home, "Quarterly results published")!!.performClick()
        val web = screens.next(WebViewActivity::class.java)
        // The document id appears URL-encoded inside the url extra, with %3F for ? and %3D for =.
        assertTrue(web.intent.getStringExtra("extra.url")!!, "Document.aspx%3Fid%3D502" in web.intent.getStringExtra("extra.url")!!)
        web.finish()

        row(home, "Anyone up for lunch?")!!.performClick()
        screens.next(TimelinePostExpandedActivity::class.java).finish()

        waitFor { row(home, "Understanding the quarterly numbers") != null }
        row(home, "Understanding the quarterly numbers")!!.performClick()
        val post = screens.next(BlogPostExpandedActivity::class.java)
        assertEquals("Understanding the quarterly numbers", post.findViewById<TextView>(R.id.post_title).text.toString())
        post.finish()

        // first throws if no laid-out child holds the timeline title.
        val timelineWidget = (0 until home.childCount).map { home.getChildAt(it) }.first { it.findViewById<View?>(R.id.widget_timeline_title) != null }
        timelineWidget.findViewById<View>(R.id.widget_content_view_all_label).performClick()
        val all = screens.next(ExtendedTimelineActivity::class.java)
        waitFor { "Welcome to the new timeline! Share your news here." in texts(all.findViewById(R.id.extended_timeline_recycler_view)) }
    }
}

/**
 * Drags [view] down from its top as a finger pulling to refresh, then lets the clock run while the window draws
 * frame after frame, each stamped with its time as a device's display does: the spinner's animation ends in its
 * view's onAnimationEnd, which calls the refresh listener. Robolectric's own animation runner never calls that, and
 * its plain graphics leave the frame time a drawn animation reads at 0.
 */
fun pullDown(view: SwipeRefreshLayout) {
    ShadowView.setUseRealViewAnimations(true)
    try {
        val t = SystemClock.uptimeMillis()
        val x = view.width / 2f
        // The drag goes down at y 20 in the horizontal middle, then makes 20 moves of 60 px, 10 ms
        // apart, up to y 1220, and lifts there at 250 ms. That is a 1200 px pull, and the
        // assertion below requires it to have started a refresh.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20f, 0))
        for (step in 1..20) view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, 20f + step * 60, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, 1220f, 0))
        assertTrue(view.isRefreshing)
        val window = view.rootView
        // The size is held to at least 1 by 1 because createBitmap rejects a zero width or height.
        val canvas = Canvas(Bitmap.createBitmap(window.width.coerceAtLeast(1), window.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))
        val stampFrame = ShadowView::class.java.getDeclaredMethod("setDrawingTime", Long::class.java).apply { isAccessible = true }
        // 20 frames, 25 ms apart, give the spinner's animation 500 ms of clock time.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            stampFrame.invoke(shadowOf(window), SystemClock.uptimeMillis())
            window.draw(canvas)
        }
    } finally {
        // Reset in finally, so the real-animation setting does not carry over to other tests even
        // when the assertion fails.
        ShadowView.setUseRealViewAnimations(false)
    }
}

/** The texts a user sees in [v], laying out recycler views so their rows are bound. */
fun texts(v: View?): List<String> = when {
    // Hidden or gone views add no text, and neither do their children.
    v == null || v.visibility != View.VISIBLE -> emptyList()
    v is TextView -> listOf(v.text.toString())
    v is ViewGroup -> {
        // A recycler view binds rows only when it is laid out, so an unlaid list would add no
        // text.
        if (v is RecyclerView) layOut(v)
        (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    }
    else -> emptyList()
}

/** The row of [list] (or of a widget inside it) that shows [text]. */
fun row(list: RecyclerView, text: String): View? {
    layOut(list)
    for (child in (0 until list.childCount).map { list.getChildAt(it) }) {
        if (text !in texts(child)) continue
        // A row holding a widget's inner list is searched again inside that list and the inner row
        // is returned. Otherwise the row itself is returned. The first matching child wins.
        val inner = child.findViewById<RecyclerView?>(R.id.widget_items) ?: return child
        return row(inner, text)
    }
    return null
}

private fun layOut(list: RecyclerView) {
    // Horizontal lists get 20000 px of width so their items are bound. Vertical lists get 1080 px
    // of width and 20000 px of height. AT_MOST lets a list take less than either.
    val width = if (list.layoutManager?.canScrollHorizontally() == true) 20000 else 1080
    list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
    list.layout(list.left, list.top, list.left + list.measuredWidth, list.top + list.measuredHeight.coerceAtLeast(1))
    // Ending item animations at once lets rows added or removed by a change settle, so the
    // children read next match the adapter's data.
    list.itemAnimator?.endAnimations()
}
