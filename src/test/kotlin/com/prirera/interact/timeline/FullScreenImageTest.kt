/*
 * Opens the welcome post from the timeline tab, taps an image attachment in the expanded post, and
 * checks that the media screen shows the image fetched from the test server's asset path. It then
 * checks that a downward swipe finishes that screen. HandlerResultReceiver is shadowed here so
 * that a result sent from the worker thread that runEnqueuedWork starts is handed to the
 * receiver's handler rather than delivered on that thread.
 */
package com.prirera.interact.timeline

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.TestServer
import com.prirera.interact.activities.TimelinePostExpandedActivity
import com.prirera.interact.activities.ViewMediaActivity
import com.prirera.interact.signIn
import com.prirera.interact.waitFor
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WorkKeepingJobScheduler::class, HandlerResultReceiver::class])
class FullScreenImageTest {
    @Test
    fun anImageAttachmentShowsFullScreenAndASwipeClosesIt() {
        rowWith({ openTimelineTab(signIn()) }, "Welcome to the new timeline!").performClick()
        val post = started(TimelinePostExpandedActivity::class.java)
        val list = { post.findViewById<RecyclerView>(R.id.extended_timeline_recycler_view) }
        // Waiting for the comment row first means the list has loaded past the post before rows
        // picks the first row holding an image button.
        rowWith(list, "Looks great!")
        rows(list()).mapNotNull { it.findViewById<View?>(R.id.supportedMediaImageButton) }.first().performClick()

        val media = started(ViewMediaActivity::class.java)
        runEnqueuedWork()
        waitFor { media.findViewById<ImageView>(R.id.imageView).let { it.isShown && it.drawable != null } }
        assertTrue(TestServer.server.requestLog().any { it.startsWith("GET /api/asset/timeline/a1b2c3d4-0000-4000-8000-000000000041") })

        swipeDown(media)
        waitFor { media.isFinishing }
    }
}
