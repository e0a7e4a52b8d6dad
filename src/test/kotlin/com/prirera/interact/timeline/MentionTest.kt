/*
 * Holds two composer tests on the timeline tab. The first types @bob, picks Bob Baker from the
 * mention results, and checks that the posted text carries the mention as @[Bob Baker](Person:2).
 * The second replaces a typed word in place, as a keyboard suggestion does, and checks that the
 * new word is posted once and the text before it is not sent twice.
 */
package com.prirera.interact.timeline

import android.view.View
import android.widget.EditText
import com.prirera.interact.R
import com.prirera.interact.TestServer
import com.prirera.interact.sentAfter
import com.prirera.interact.signIn
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WorkKeepingJobScheduler::class])
class MentionTest {
    @Test
    fun typingAMentionShowsThePersonAndPickingThemPostsTheMention() {
        val feed = openTimelineTab(signIn())
        val composer = openComposer(feed)
        val text = composer.findViewById<EditText>(R.id.post_timeline_text)

        type(text, "Lunch with @bob")
        rowWith({ composer.findViewById(R.id.mentions_results_recycler_view) }, "Bob Baker").performClick()
        // The log itself is the failure message, so a failing run shows which requests the mention
        // search did send.
        assertTrue(TestServer.server.requestLog().toString(), TestServer.server.requestLog().any { it.startsWith("GET /api/mention?searchTerm=bob") })
        // This text is typed after the pick, so the assertion below also proves that text
        // following a mention is kept.
        type(text, " today")

        val before = TestServer.server.requestLog().size
        composer.findViewById<View>(R.id.post_button).performClick()
        runEnqueuedWork()
        val sent = sentAfter(before, "POST /api/timeline")
        assertTrue(sent, "Lunch with @[Bob Baker](Person:2) today" in sent)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WorkKeepingJobScheduler::class])
class KeyboardReplacementTest {
    @Test
    fun aWordTheKeyboardReplacesIsPostedOnce() {
        val feed = openTimelineTab(signIn())
        val composer = openComposer(feed)
        val text = composer.findViewById<EditText>(R.id.post_timeline_text)

        type(text, "Lunch at")
        // The keyboard's suggestion replaces the word "at" with "that".
        text.text!!.replace(6, 8, "that")

        val before = TestServer.server.requestLog().size
        composer.findViewById<View>(R.id.post_button).performClick()
        runEnqueuedWork()
        val sent = sentAfter(before, "POST /api/timeline")
        // A post holding "Lunch Lunch" fails this check: that is the text before the replaced
        // word, sent twice.
        assertTrue(sent, "Lunch that" in sent && "Lunch Lunch" !in sent)
    }
}
