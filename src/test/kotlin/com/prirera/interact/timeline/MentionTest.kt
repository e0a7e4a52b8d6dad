package com.prirera.interact.timeline

import android.view.View
import android.widget.EditText
import com.prirera.interact.R
import com.prirera.interact.TestServer
import com.prirera.interact.activities.ComposerPostTextActivity
import com.prirera.interact.signIn
import com.prirera.interact.waitFor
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
        rowWith({ feed }, "New post")
        rows(feed).mapNotNull { it.findViewById<View?>(R.id.widget_timeline_add_post) }.first().performClick()
        val composer = started(ComposerPostTextActivity::class.java)
        val text = composer.findViewById<EditText>(R.id.post_timeline_text)

        type(text, "Lunch with @bob")
        rowWith({ composer.findViewById(R.id.mentions_results_recycler_view) }, "Bob Baker").performClick()
        assertTrue(TestServer.server.requestLog().toString(), TestServer.server.requestLog().any { it.startsWith("GET /api/mention?searchTerm=bob") })
        type(text, " today")

        val before = TestServer.server.requestLog().size
        composer.findViewById<View>(R.id.post_button).performClick()
        runEnqueuedWork()
        waitFor { TestServer.server.requestLog().drop(before).any { it.startsWith("POST /api/timeline") } }
        val sent = TestServer.server.requestLog().drop(before).first { it.startsWith("POST /api/timeline") }
        assertTrue(sent, "Lunch with @[Bob Baker](Person:2) today" in sent)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WorkKeepingJobScheduler::class])
class KeyboardReplacementTest {
    @Test
    fun aWordTheKeyboardReplacesIsPostedOnce() {
        val feed = openTimelineTab(signIn())
        rowWith({ feed }, "New post")
        rows(feed).mapNotNull { it.findViewById<View?>(R.id.widget_timeline_add_post) }.first().performClick()
        val composer = started(ComposerPostTextActivity::class.java)
        val text = composer.findViewById<EditText>(R.id.post_timeline_text)

        type(text, "Lunch at")
        // The keyboard's suggestion replaces the word "at" with "that".
        text.text!!.replace(6, 8, "that")

        val before = TestServer.server.requestLog().size
        composer.findViewById<View>(R.id.post_button).performClick()
        runEnqueuedWork()
        waitFor { TestServer.server.requestLog().drop(before).any { it.startsWith("POST /api/timeline") } }
        val sent = TestServer.server.requestLog().drop(before).first { it.startsWith("POST /api/timeline") }
        assertTrue(sent, "Lunch that" in sent && "Lunch Lunch" !in sent)
    }
}
