/*
 * Tests the expanded post screen. The first test opens the welcome post and checks for an image
 * attachment, Bob Baker's name, a one-like count, and the request for post 301's comments. The
 * second signs in as bob and comments on the lunch post through the composer, then waits for the
 * POST carrying the text. It then deletes the new comment through its options menu and a confirm
 * dialog, and waits both for a DELETE request and for the row to leave the list.
 */
package com.prirera.interact.timeline

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.TestServer
import com.prirera.interact.activities.ComposerPostTextActivity
import com.prirera.interact.activities.TimelinePostExpandedActivity
import com.prirera.interact.signIn
import com.prirera.interact.waitFor
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** What the PostExpanded tests share; each test is a class of its own, so each starts the app in a fresh process. */
abstract class PostExpandedScreens {

}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WorkKeepingJobScheduler::class])
class PostExpandedTest : PostExpandedScreens() {
    @Test
    fun expandedPostShowsAttachmentsLikesAndComments() {
        val main = signIn()
        rowWith({ openTimelineTab(main) }, "Welcome to the new timeline!").performClick()
        val post = started(TimelinePostExpandedActivity::class.java)
        val list = { post.findViewById<RecyclerView>(R.id.extended_timeline_recycler_view) }

        // Waiting for a comment row first makes the checks below run on a list that already holds
        // the comments.
        rowWith(list, "Looks great!")
        assertTrue(rows(list()).any { it.findViewById<View?>(R.id.supportedMediaImageButton) != null })
        val texts = rows(list()).flatMap { textsOf(it) }
        assertTrue(texts.toString(), "Bob Baker" in texts)
        // The expected text is built from the likes_count plural for one, so the check follows the
        // resource's wording rather than a fixed string.
        assertTrue(texts.toString(), post.resources.getQuantityString(R.plurals.likes_count, 1, "1") in texts)
        assertTrue(TestServer.server.requestLog().toString(), TestServer.server.requestLog().any { it.startsWith("GET /api/timeline/301/comment") })
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WorkKeepingJobScheduler::class])
class PostCommentDeleteTest : PostExpandedScreens() {
    @Test
    fun commentOnAPostThenDeleteTheOwnComment() {
        val main = signIn("bob", "bob-pass")
        rowWith({ openTimelineTab(main) }, "Anyone up for lunch?").performClick()
        val post = started(TimelinePostExpandedActivity::class.java)
        val list = { post.findViewById<RecyclerView>(R.id.extended_timeline_recycler_view) }
        rowWith(list, "Anyone up for lunch?")
        // The comment button is taken from the first row that has one.
        rows(list()).first { it.findViewById<View?>(R.id.button_comment) != null }.findViewById<View>(R.id.button_comment).performClick()

        val composer = started(ComposerPostTextActivity::class.java)
        // type appends at the end of the field, so the leading space keeps the new words apart
        // from any text the composer already holds.
        type(composer.findViewById(R.id.post_timeline_text), " Count me in")
        assertTrue(composer.findViewById<View>(R.id.post_button).isEnabled)
        composer.findViewById<View>(R.id.post_button).performClick()
        // The composer finishes as soon as post is tapped, and the request is only awaited
        // afterwards, so it goes out after the screen has closed.
        assertTrue(composer.isFinishing)
        waitFor { TestServer.server.requestLog().any { it.startsWith("POST /api/timeline/306/comment") && "Count me in" in it } }

        // the post screen reloads its comments; Bob's own comment offers the delete option
        val comment = rowWith(list, "Count me in")
        val before = TestServer.server.requestLog().size
        // The options dialog's delete action opens a second dialog, an AlertDialog, whose positive
        // button confirms. Each dialog is read through ShadowDialog.getLatestDialog, so the two
        // taps must come in this order.
        comment.findViewById<View>(R.id.options).performClick()
        (ShadowDialog.getLatestDialog().findViewById<View>(R.id.action_delete)).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The new comment's id is unknown to the test, so any DELETE of a numeric timeline id
        // logged after before is accepted.
        waitFor { TestServer.server.requestLog().drop(before).any { it.matches(Regex("DELETE /api/timeline/\\d+")) } }
        waitFor { rows(list()).none { r -> textsOf(r).any { "Count me in" in it } } }
    }
}
