/*
 * Opens a timeline post that has an attached document, taps the document, and checks that the file
 * is fetched from the server and handed to a viewer through the app's file provider.
 * WorkKeepingJobScheduler is installed as a shadow, and runEnqueuedWork is called after the tap,
 * before waiting for the view intent.
 */
package com.prirera.interact.timeline

import android.Manifest
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.TestServer
import com.prirera.interact.activities.TimelinePostExpandedActivity
import com.prirera.interact.signIn
import com.prirera.interact.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WorkKeepingJobScheduler::class])
class AttachmentsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Grants storage permissions, signs in, opens the post whose row shows the given text, and
     * returns the post activity together with a function that looks up its list on every call.
     */
    private fun openPost(text: String): Pair<TimelinePostExpandedActivity, () -> RecyclerView> {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val main = signIn()
        rowWith({ openTimelineTab(main) }, text).performClick()
        val post = started(TimelinePostExpandedActivity::class.java)
        return post to { post.findViewById(R.id.extended_timeline_recycler_view) }
    }

    @Test
    fun downloadAndOpenADocument() {
        val (_, list) = openPost("Agenda for Friday")
        rowWith(list, "agenda.txt").findViewById<View>(R.id.mainDocumentLayout).performClick()
        runEnqueuedWork()
        // Peeks at the next started activity without consuming it, so polling does not discard it.
        // It is taken only once it is a view intent.
        waitFor { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val view = shadowOf(app).nextStartedActivity
        // The content URI must come from the app's own provider authority, and its type must be
        // plain text.
        assertEquals("com.prirera.interact.provider", view.data!!.authority)
        assertEquals("text/plain", view.type)
        assertTrue(TestServer.server.requestLog().any { it.startsWith("GET /api/asset/timeline/a1b2c3d4-0000-4000-8000-000000000042") })
    }
}
