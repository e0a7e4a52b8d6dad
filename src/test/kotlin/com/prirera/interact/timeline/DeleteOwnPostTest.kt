/*
 * Posts as the signed-in user, then opens the post once the reloaded feed shows it with its
 * author. It deletes the post from the options menu, confirms, and waits both for the server's
 * DELETE and for a later feed reload that no longer lists the post. Each poll advances the main
 * looper by 100 ms, so delayed work such as the feed reload gets to run.
 */
package com.prirera.interact.timeline

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.prirera.interact.R
import com.prirera.interact.TestServer
import com.prirera.interact.activities.TimelinePostExpandedActivity
import com.prirera.interact.signIn
import com.prirera.interact.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WorkKeepingJobScheduler::class])
class DeleteOwnPostTest {
    @Test
    fun postThenDeleteTheOwnPostFromItsMenu() {
        val feed = openTimelineTab(signIn())
        val composer = openComposer(feed)
        type(composer.findViewById<EditText>(R.id.post_timeline_text), "Garage sale on Saturday")
        composer.findViewById<View>(R.id.post_button).performClick()
        // The post is only sent to the server once the enqueued work has been run here.
        runEnqueuedWork()

        // once the server has the post, the feed reloads (a second later) and shows it stored; its author opens it
        waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); rows(feed).any { textsOf(it).containsAll(listOf("Alice Archer", "Garage sale on Saturday")) } }
        rowWith({ feed }, "Garage sale on Saturday").performClick()
        val post = started(TimelinePostExpandedActivity::class.java)
        val before = TestServer.server.requestLog().size
        // The options menu item is triggered through the activity's shadow, as if chosen from the
        // menu.
        shadowOf(post).clickMenuItem(R.id.action_options)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.action_delete).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { post.isFinishing }

        // the server deletes it; the feed, reloaded from the server after that, no longer shows it
        waitFor {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val sent = TestServer.server.requestLog().drop(before)
            // Finds the first DELETE for a numeric post id, or -1 if none has been logged yet.
            val deleted = sent.indexOfFirst { it.matches(Regex("DELETE /api/timeline/\\d+")) }
            // The feed GET must come after the DELETE in the log, so a reload from before the
            // deletion does not count.
            deleted >= 0 && sent.drop(deleted).any { it.startsWith("GET /api/widget/mobile-timeline") } &&
                rows(feed).none { r -> textsOf(r).any { "Garage sale" in it } }
        }
    }
}
