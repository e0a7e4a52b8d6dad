package com.prirera.interact.timeline

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.TestServer
import com.prirera.interact.activities.TimelinePostExpandedActivity
import com.prirera.interact.activities.ViewMediaActivity
import com.prirera.interact.signIn
import com.prirera.interact.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WorkKeepingJobScheduler::class])
class AttachmentsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun openPost(text: String): Pair<TimelinePostExpandedActivity, () -> RecyclerView> {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = mainAs()
        rowWith({ openTimelineTab(main) }, text).performClick()
        val post = started(TimelinePostExpandedActivity::class.java)
        return post to { post.findViewById(R.id.extended_timeline_recycler_view) }
    }

    @Test
    fun downloadAndOpenADocument() {
        val (_, list) = openPost("Agenda for Friday")
        rowWith(list, "agenda.txt").findViewById<View>(R.id.mainDocumentLayout).performClick()
        runEnqueuedWork()
        try { waitFor { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW } } catch (e: AssertionError) {
            throw AssertionError("B8 " + TestServer.server.requestLog().takeLast(5) + " dialog=" + (org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).message }) + " next=" + shadowOf(app).peekNextStartedActivity())
        }
        val view = shadowOf(app).nextStartedActivity
        assertEquals("com.prirera.interact.provider", view.data!!.authority)
        assertEquals("text/plain", view.type)
        assertTrue(TestServer.server.requestLog().any { it.startsWith("GET /api/asset/timeline/a1b2c3d4-0000-4000-8000-000000000042") })
    }

    @Test
    fun fullScreenImageClosesWithASwipe() {
        val (_, list) = openPost("Welcome to the new timeline!")
        rowWith(list, "Looks great!")
        rows(list()).mapNotNull { it.findViewById<View?>(R.id.supportedMediaImageButton) }.first().performClick()
        val media = started(ViewMediaActivity::class.java)
        runEnqueuedWork()
        try { waitFor { media.findViewById<ImageView?>(R.id.imageView)?.drawable != null } } catch (e: AssertionError) {
            throw AssertionError("B8 " + TestServer.server.requestLog().takeLast(5) + " iv=" + media.findViewById<ImageView?>(R.id.imageView) + " vis=" + media.findViewById<ImageView?>(R.id.imageView)?.visibility)
        }

        // a long swipe down the screen closes the viewer
        val decor = media.window.decorView as android.view.ViewGroup
        val panel = (0 until decor.childCount).map { decor.getChildAt(it) }.first { it is com.r0adkll.slidr.widget.SliderPanel }
        val t = SystemClock.uptimeMillis()
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200f, 100f, 0))
        for (y in 120..700 step 20) panel.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 4, MotionEvent.ACTION_MOVE, 200f, y.toFloat(), 0))
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 200f, 700f, 0))
        repeat(100) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); panel.computeScroll() }
        assertTrue(media.isFinishing)
    }
}
