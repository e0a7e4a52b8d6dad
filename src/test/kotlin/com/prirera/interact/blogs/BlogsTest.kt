/*
 * Drives the blog screens end to end under Robolectric against the shared test server: the
 * listing, comments, likes, subscribing, and commenting with a file. Each scenario class extends
 * BlogsScreens. Its helpers sign in, open a post through EventHandler, and read the rows and texts
 * of RecyclerViews by laying them out. Before each tap a test records the size of the server's
 * request log and passes it to sentAfter, so only requests sent after that point are matched. A
 * test creates Screens after signIn and before the tap that starts a screen, then takes that
 * screen with next.
 */
package com.prirera.interact.blogs

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.Screens
import com.prirera.interact.TestServer
import com.prirera.interact.activities.BlogPostExpandedActivity
import com.prirera.interact.activities.BlogsListingPageActivity
import com.prirera.interact.activities.ComposerPostTextActivity
import com.prirera.interact.helpers.EventHandler
import com.prirera.interact.main.row
import com.prirera.interact.signIn
import com.prirera.interact.tapNavigation
import com.prirera.interact.topMenu.TopMenuView
import com.prirera.interact.timeline.WorkKeepingJobScheduler
import com.prirera.interact.timeline.runEnqueuedWork
import com.prirera.interact.sentAfter
import com.prirera.interact.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** What the Blogs tests share; each test is a class of its own, so each starts the app in a fresh process. */
abstract class BlogsScreens {
    /**
     * This is a getter, so the one shared server is read on each use. The first read anywhere
     * starts it and writes its trust store.
     */
    protected val server get() = TestServer.server
    /**
     * This is set by openPost, or by a test right after signIn. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var screens: Screens

    /** Signs in and follows a link to the post, as a mention or search result does. */
    protected fun openPost(id: String): BlogPostExpandedActivity {
        signIn()
        // Screens is made after signing in and before the link is followed, the same order the
        // tests use when they tap their way to a screen.
        screens = Screens()
        EventHandler.openBlogPost(id)
        return screens.next(BlogPostExpandedActivity::class.java)
    }

    /** The rows a list shows once it has [minRows] (laid out as on a phone screen). */
    protected fun rows(list: RecyclerView, minRows: Int = 1): List<View> {
        // Each pass measures with unspecified specs (a spec of 0 has mode UNSPECIFIED) and lays
        // the list out at 1080 by 4000 pixels, so the RecyclerView binds the rows that fit that
        // height. waitFor runs the main looper between passes. For example, rows(latest, 3) keeps
        // trying until three children exist. Rows beyond that height are not bound and are not
        // returned.
        waitFor { list.measure(0, 0); list.layout(0, 0, 1080, 4000); list.childCount >= minRows }
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Walks the view tree depth-first, with children in order. EditText and Button are TextViews,
     * so their text is collected too. Other leaf views add nothing.
     */
    protected fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }






}

/**
 * Reaches the blog listing from the top menu, checks the latest and featured lists, opens a
 * featured post, and checks that the listing asked for subscribed posts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WorkKeepingJobScheduler::class])
class AllBlogsTest : BlogsScreens() {
    @Test
    fun allBlogsListsSectionsAndOpensAPost() {
        val main = signIn()
        screens = Screens()
        main.findViewById<Toolbar>(R.id.toolbar).tapNavigation()
        val menu = main.findViewById<TopMenuView>(R.id.top_menu).findViewById<RecyclerView>(R.id.recycler)
        // waitFor keeps running the main looper until the menu has bound a row reading Blogs.
        waitFor { row(menu, "Blogs") != null }
        row(menu, "Blogs")!!.performClick()
        val blogs = screens.next(BlogsListingPageActivity::class.java)
        // The lists are read only after the listing hides its spinner layout.
        waitFor { blogs.findViewById<View>(R.id.spinnerLayout).visibility == View.GONE }
        val latest = blogs.findViewById<View>(R.id.latest_blogs_latest).findViewById<RecyclerView>(R.id.widget_recyclerview)
        // Waits for at least three bound rows in the latest list before looking for the title
        // among all their texts.
        assertTrue(rows(latest, 3).flatMap { texts(it) }.contains("Tips for writing good posts"))
        val featured = blogs.findViewById<View>(R.id.featured_blogs_layout).findViewById<RecyclerView>(R.id.widget_recyclerview)
        // The featured post is chosen by its text, not by its position.
        rows(featured).first { "Our intranet relaunch" in texts(it) }.performClick()
        val post = screens.next(BlogPostExpandedActivity::class.java)
        assertEquals("Our intranet relaunch", post.findViewById<TextView>(R.id.post_title).text.toString())
        // Log lines begin with the method and path, as sentAfter's prefixes show. A prefix match
        // is therefore enough to show the subscribed posts were requested.
        assertTrue(server.requestLog().any { it.startsWith("GET /api/blog/blog-post/subscribed") })
    }
}

/**
 * Opens post 101, expands a comment's replies, and expects both replies to be shown.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WorkKeepingJobScheduler::class])
class BlogCommentsTest : BlogsScreens() {
    @Test
    fun postShowsCommentsAndTheirReplies() {
        val post = openPost("101")
        val comment = rows(post.findViewById(R.id.blog_comments)).first { "Great read!" in texts(it) }
        // Tapping the replies count fills the nested replies list. rows(..., 2) then waits for two
        // bound replies.
        comment.findViewById<View>(R.id.replies_count).performClick()
        val replies = rows(comment.findViewById(R.id.comment_replies_recycler_view), 2).flatMap { texts(it) }
        // The collected texts are the failure message, so a failing run shows what was on screen.
        assertTrue(replies.toString(), replies.containsAll(listOf("Thanks Bob!", "Agreed.")))
    }
}

/**
 * Toggles the like on the post, then on one of its comments, then on a reply to that comment, and
 * checks the request sent by each tap.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WorkKeepingJobScheduler::class])
class BlogLikesTest : BlogsScreens() {
    @Test
    fun likeAndUnlikeThePostACommentAndAReply() {
        val post = openPost("101")
        val like = post.findViewById<TextView>(R.id.button_like)
        // Each change of the post's like shows the progress bar and reloads the comments into new rows, then
        // hides it: the test waits for each reload, so the rows below are the last ones.
        val reloaded = { post.findViewById<View>(R.id.progressBar).visibility == View.GONE }
        // n is reset before each tap, so sentAfter skips everything logged earlier and matches
        // only what that tap sent.
        var n = server.requestLog().size
        like.performClick()
        sentAfter(n, "POST /api/blog/1/blog-post/101/like")
        // The label changes to the unlike string when the like is accepted. Waiting for the reload
        // too keeps later row lookups on the rows left after the reload.
        waitFor { like.text == post.getString(R.string.unlike) && reloaded() }
        n = server.requestLog().size
        like.performClick()
        sentAfter(n, "DELETE /api/blog/1/blog-post/101/like")
        waitFor { like.text == post.getString(R.string.like) && reloaded() }

        // Alice already likes comment 201: the first tap takes her like back.
        val comment = rows(post.findViewById(R.id.blog_comments)).first { "Great read!" in texts(it) }
        val commentLike = comment.findViewById<View>(R.id.button_like)
        // An activated button marks a comment already liked, which is why the first tap sends a
        // DELETE.
        assertTrue(commentLike.isActivated)
        n = server.requestLog().size
        commentLike.performClick()
        sentAfter(n, "DELETE /api/blog/0/blog-post/101/comment/201/like")
        // n is not reset here. The earlier DELETE lies in the same slice of the log, but it cannot
        // match the POST prefix.
        commentLike.performClick()
        sentAfter(n, "POST /api/blog/0/blog-post/101/comment/201/like")

        comment.findViewById<View>(R.id.replies_count).performClick()
        // The reply is picked from the nested list, which needs two bound rows.
        val reply = rows(comment.findViewById(R.id.comment_replies_recycler_view), 2).first { "Thanks Bob!" in texts(it) }
        n = server.requestLog().size
        reply.findViewById<View>(R.id.button_like).performClick()
        sentAfter(n, "POST /api/blog/0/blog-post/101/comment/201/reply/202/like")
        // The second tap on the reply's like undoes the first, so it is expected to send a DELETE.
        reply.findViewById<View>(R.id.button_like).performClick()
        sentAfter(n, "DELETE /api/blog/0/blog-post/101/comment/201/reply/202/like")
    }
}

/**
 * Subscribes to the post's blog and then unsubscribes, both through the post's more-options popup.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WorkKeepingJobScheduler::class])
class BlogSubscriptionTest : BlogsScreens() {
    @Test
    fun subscribeAndUnsubscribeFromTheBlog() {
        val post = openPost("103")
        // Each Triple holds the menu item to pick, the toast text expected after it, and the last
        // word of the request path.
        for ((choice, done, call) in listOf(
            Triple(R.string.subscribe, R.string.subscribed_successfully, "subscribe"),
            Triple(R.string.unsubscribe, R.string.unsubscribe_successfully, "unsubscribe"))) {
            val n = server.requestLog().size
            post.findViewById<View>(R.id.more_options).performClick()
            // The popup appears only after the tap has been handled. Waiting until it holds the
            // wanted item also avoids acting on a popup without it.
            waitFor { ShadowPopupMenu.getLatestPopupMenu()?.menu?.findItem(choice) != null }
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            // The shadow exposes the listener the app set on the popup, so calling it with the
            // item acts as a tap on that item.
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(choice))
            sentAfter(n, "POST /api/blog/2/person/1/$call")
            waitFor { ShadowToast.getTextOfLatestToast() == post.getString(done) }
            // The popup held exactly one item, so each time it offered only the choice that fits
            // the current state.
            assertTrue(popup.menu.size() == 1)
        }
    }
}

/**
 * Comments on post 102 with an attached text file, waits for the file's upload, then replies to
 * the new comment.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WorkKeepingJobScheduler::class])
class BlogCommentWithFileTest : BlogsScreens() {
    @Test
    fun commentWithAFileOnThePostAndReplyToAComment() {
        val post = openPost("102")
        val app = RuntimeEnvironment.getApplication()
        // Storage permissions are granted before the composer opens, so attaching a file does not
        // depend on a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        var n = server.requestLog().size
        post.findViewById<View>(R.id.button_comment).performClick()
        screens.next(ComposerPostTextActivity::class.java).apply {
            findViewById<EditText>(R.id.post_timeline_text).setText("Short and sweet.")
            findViewById<View>(R.id.post_attachment_button).performClick()
            // The attachment button starts a picker for a result. The test answers it with
            // RESULT_OK and the URI of a file it has just written.
            val picker = shadowOf(this).nextStartedActivityForResult
            val doc = File(app.cacheDir, "notes.txt").apply { writeText("Keep it short") }
            shadowOf(this).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(doc)))
            findViewById<View>(R.id.post_button).performClick()
        }
        sentAfter(n, "POST /api/blog/1/blog-post/102/comment")
        // The upload request is awaited only after runEnqueuedWork has been called.
        runEnqueuedWork()
        // The new comment's id is unknown, so \d+ accepts any number. matches needs the whole line
        // to match, and the trailing patterns let the line go on to name notes.txt.
        waitFor { server.requestLog().drop(n).any { Regex("POST /api/blog/0/blog-post/102/comment/\\d+/attachment.*notes.txt.*").matches(it) } }
        // Advances the main looper's clock by two seconds so delayed messages run. After that, a
        // new post screen is taken from screens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The comment is looked up on this newer post screen, whose rows include the comment just
        // posted.
        val comment = screens.next(BlogPostExpandedActivity::class.java).let { p ->
            rows(p.findViewById(R.id.blog_comments)).first { "Short and sweet." in texts(it) }
        }
        n = server.requestLog().size
        // The reply goes through the same composer, with text only.
        comment.findViewById<View>(R.id.button_comment_reply).performClick()
        screens.next(ComposerPostTextActivity::class.java).apply {
            findViewById<EditText>(R.id.post_timeline_text).setText("Agreed, thanks.")
            findViewById<View>(R.id.post_button).performClick()
        }
        // A reply is sent to the same comment path as a top-level comment. The request line naming
        // ParentId is what shows it answers the comment.
        assertTrue(sentAfter(n, "POST /api/blog/0/blog-post/102/comment").contains("ParentId"))
    }
}
