/*
 * Opens the quarterly-results post, taps the video attachment's row, and checks that the media
 * screen shows a player set to play when ready and that the video's asset path is requested from
 * the test server.
 */
package com.prirera.interact.timeline

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.ui.PlayerView
import com.prirera.interact.R
import com.prirera.interact.TestServer
import com.prirera.interact.activities.TimelinePostExpandedActivity
import com.prirera.interact.activities.ViewMediaActivity
import com.prirera.interact.signIn
import com.prirera.interact.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WorkKeepingJobScheduler::class])
class FullScreenVideoTest {
    @Test
    fun aVideoAttachmentPlaysFullScreen() {
        rowWith({ openTimelineTab(signIn()) }, "Quarterly results are out").performClick()
        val post = started(TimelinePostExpandedActivity::class.java)
        // The row is found by the attachment's file name, and the click goes to its
        // mainDocumentLayout child rather than to the row itself.
        rowWith({ post.findViewById<RecyclerView>(R.id.extended_timeline_recycler_view) }, "results-briefing.mp4")
            .findViewById<View>(R.id.mainDocumentLayout).performClick()

        val media = started(ViewMediaActivity::class.java)
        val playerView = media.findViewById<PlayerView>(R.id.playerView)
        // player is null until the screen attaches one, and the ?. makes the condition false
        // rather than throwing while it is missing.
        waitFor { playerView.isShown && playerView.player?.playWhenReady == true }
        // the player streams the video from the server
        waitFor { TestServer.server.requestLog().any { it.startsWith("GET /api/asset/timeline/a1b2c3d4-0000-4000-8000-000000000044") } }
    }
}
