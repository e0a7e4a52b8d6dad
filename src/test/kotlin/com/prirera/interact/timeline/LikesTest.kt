/*
 * Signs in as bob, opens the quarterly-results post, and drives the like button of the post and
 * then of a comment through both states. Each click is checked twice: the button must show its new
 * state, and the matching PUT like or DELETE unlike request must appear in the server log after
 * that click. It ends by tapping the likes count and waiting for both likers' names in the list
 * that opens.
 */
package com.prirera.interact.timeline

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.TestServer
import com.prirera.interact.activities.TimelinePeopleWhoLikeActivity
import com.prirera.interact.activities.TimelinePostExpandedActivity
import com.prirera.interact.signIn
import com.prirera.interact.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WorkKeepingJobScheduler::class])
class LikesTest {
    /**
     * Drops the log entries that come before index before, so a request sent by an earlier click
     * cannot satisfy a later wait; before is read just ahead of each click.
     */
    private fun sentSince(before: Int) = TestServer.server.requestLog().drop(before)

    @Test
    fun likeAndUnlikePostAndCommentThenSeeWhoLiked() {
        val main = signIn("bob", "bob-pass")
        rowWith({ openTimelineTab(main) }, "Quarterly results are out").performClick()
        val post = started(TimelinePostExpandedActivity::class.java)
        val list = { post.findViewById<RecyclerView>(R.id.extended_timeline_recycler_view) }

        // the post, liked by Alice and Bob: Bob unlikes it, then likes it again
        val likeButton = { rowWith(list, "Thanks Carol"); rows(list()).map { it.findViewById<View?>(R.id.button_like) }.first { it is com.google.android.material.button.MaterialButton } as android.widget.Button }
        assertEquals(post.getString(R.string.unlike), likeButton().text.toString())
        var before = TestServer.server.requestLog().size
        likeButton().performClick()
        waitFor { likeButton().text.toString() == post.getString(R.string.like) && sentSince(before).any { it.startsWith("DELETE /api/timeline/304/unlike") } }
        before = TestServer.server.requestLog().size
        likeButton().performClick()
        waitFor { likeButton().text.toString() == post.getString(R.string.unlike) && sentSince(before).any { it.startsWith("PUT /api/timeline/304/like") } }

        // Alice's comment: Bob likes it, then unlikes it
        val commentLike = { rowWith(list, "Thanks Carol").findViewById<View>(R.id.button_like) }
        before = TestServer.server.requestLog().size
        commentLike().performClick()
        // isEnabled is awaited as well, so the next click is not made on a disabled button.
        waitFor { commentLike().isActivated && commentLike().isEnabled && sentSince(before).any { it.startsWith("PUT /api/timeline/305/like") } }
        before = TestServer.server.requestLog().size
        commentLike().performClick()
        waitFor { !commentLike().isActivated && commentLike().isEnabled && sentSince(before).any { it.startsWith("DELETE /api/timeline/305/unlike") } }

        // tapping the likes count lists who liked
        rowWith(list, "Thanks Carol")
        // Taps the first row that has a likes count; after the re-like above, the list it opens
        // must name both Alice Archer and Bob Baker.
        rows(list()).first { it.findViewById<View?>(R.id.likesDetailContainer) != null }.findViewById<View>(R.id.likesDetailContainer).performClick()
        val who = started(TimelinePeopleWhoLikeActivity::class.java)
        rowWith({ who.findViewById(R.id.recyclerView) }, "Alice Archer")
        rowWith({ who.findViewById(R.id.recyclerView) }, "Bob Baker")
    }
}
