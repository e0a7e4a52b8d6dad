/*
 * Opens the signed-in user's timeline tab and checks three things: the feed shows the heading for
 * days before yesterday, it lists the lunch post above the welcome post, and it was fetched from
 * the mobile-timeline widget path with limit=20.
 */
package com.prirera.interact.timeline

import com.prirera.interact.R
import com.prirera.interact.TestServer
import com.prirera.interact.signIn
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TimelineFeedTest {
    @Test
    fun timelineTabShowsPostsUnderDayHeadings() {
        val main = signIn()
        val list = openTimelineTab(main)

        rowWith({ list }, "Anyone up for lunch?")
        val texts = rows(list).flatMap { textsOf(it) }
        assertTrue(texts.toString(), main.getString(R.string.heading_before_yesterday) in texts)
        // indexOfFirst gives -1 for a missing text, so this check alone would pass with the lunch
        // post absent; the rowWith call above rules that out.
        assertTrue(texts.toString(), texts.indexOfFirst { "Anyone up for lunch?" in it } < texts.indexOfFirst { "Welcome to the new timeline!" in it })
        val sent = TestServer.server.requestLog()
        assertTrue(sent.toString(), sent.any { it.startsWith("GET /api/widget/mobile-timeline/4?") && "limit=20" in it })
    }
}
