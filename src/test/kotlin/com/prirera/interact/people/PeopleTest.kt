/*
 * Exercises the people directory and person profiles: listing, searching and opening a person,
 * following and unfollowing, calling and emailing, the contact details tab, the blogs tab, and
 * clearing the profile cache while a fetch is in flight. profileOf signs in and opens a profile.
 * rows lays out a RecyclerView off screen and polls until its children satisfy a condition. texts
 * gathers the text of every TextView under a view, so rows can be matched by what they show.
 * Requests are checked against TestServer's log, usually only those after a count taken just
 * before the action. PeoplePagingTest adds 50 people so that scrolling past a full page asks for
 * the next offset.
 */
package com.prirera.interact.people

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prirera.interact.R
import com.prirera.interact.Screens
import com.prirera.interact.ServiceLocator
import com.prirera.interact.TestServer
import com.prirera.interact.activities.MainActivity
import com.prirera.interact.activities.PersonProfileActivity
import com.prirera.interact.activities.PersonProfileAllBlogsListingActivity
import com.prirera.interact.helpers.EventHandler
import com.prirera.interact.interfaces.IPersonService
import com.prirera.interact.interfaces.IRetrofitBuilder
import com.prirera.interact.signIn
import com.prirera.interact.sentAfter
import com.prirera.interact.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PeopleTest {
    private val server get() = TestServer.server
    /**
     * These are set by profileOf or at the start of a test. Reading them before that throws.
     */
    private lateinit var screens: Screens
    private lateinit var main: MainActivity

    /**
     * Signs in, opens the given person's profile through EventHandler and returns that activity.
     * It also sets main and screens, which later steps use.
     */
    private fun profileOf(id: Int): PersonProfileActivity {
        main = signIn()
        screens = Screens()
        EventHandler.openPersonProfile(id, main)
        return screens.next(PersonProfileActivity::class.java)
    }

    /**
     * Each poll measures the list and forces a 1080 by 4000 pixel layout, so child rows are
     * created even though the list is not on screen. The rows are returned once ready accepts
     * them, and by default any row at all is enough.
     */
    private fun rows(list: RecyclerView, ready: (List<View>) -> Boolean = { it.isNotEmpty() }): List<View> {
        lateinit var rows: List<View>
        waitFor { list.measure(0, 0); list.layout(0, 0, 1080, 4000); rows = (0 until list.childCount).map { list.getChildAt(it) }; ready(rows) }
        return rows
    }

    /**
     * Walks the tree depth first, so texts come out in child order. A view that is neither a
     * TextView nor a ViewGroup adds nothing, and an empty group yields an empty list.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }


    /**
     * Waits until the view exists and is shown. A view that is missing counts as not shown instead
     * of failing the lookup.
     */
    private fun visible(a: android.app.Activity, id: Int) = waitFor { a.findViewById<View>(id)?.isShown == true }

    @Test
    fun directoryListsPeopleSearchesAndOpensAProfile() {
        main = signIn()
        screens = Screens()
        val n = server.requestLog().size
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_address_book
        // Polls because the directory list only exists after the address book tab has been
        // switched to.
        waitFor { main.findViewById<RecyclerView>(R.id.people_directory_recycler_view) != null }
        val list = main.findViewById<RecyclerView>(R.id.people_directory_recycler_view)
        // Waits until a row shows a known person's name, which means the first page has been
        // rendered.
        rows(list) { r -> r.any { "Dave Dunn" in texts(it) } }
        // The first page is requested with offset 0 and limit 50.
        assertTrue(server.requestLog().any { it.startsWith("GET /api/people?offset=0&limit=50") })
        // The second argument submits the query, which must send the same page request with
        // searchTerm appended.
        main.findViewById<SearchView>(R.id.peopleSearchBar).setQuery("Carol", true)
        sentAfter(n, "GET /api/people?offset=0&limit=50&searchTerm=Carol")
        // Waits until the list has both dropped the earlier row and shows the match, so a list
        // that has not refreshed yet is not taken as the search result.
        val found = rows(list) { r -> r.none { "Dave Dunn" in texts(it) } && r.any { "Carol Chen" in texts(it) } }
        found.first { "Carol Chen" in texts(it) }.performClick()
        val profile = screens.next(PersonProfileActivity::class.java)
        waitFor { profile.findViewById<TextView>(R.id.person_name).text.toString() == "Carol Chen" }
        assertEquals("Finance Analyst", profile.findViewById<TextView>(R.id.person_job_title).text.toString())
    }

    @Test
    fun unfollowAndFollowAPerson() {
        val profile = profileOf(3)
        val text = profile.findViewById<TextView>(R.id.person_follow_text)
        visible(profile, R.id.person_follow_layout)
        // The profile starts in the following state, so the first click below unfollows.
        waitFor { text.text == profile.getString(R.string.following) }
        var n = server.requestLog().size
        profile.findViewById<View>(R.id.person_follow_layout).performClick()
        // Both the DELETE and a fresh GET of person 3 must appear after n. The label is then
        // asserted once, without waiting.
        sentAfter(n, "DELETE /api/people/followers/3")
        sentAfter(n, "GET /api/people/3")
        assertEquals(profile.getString(R.string.follow), text.text.toString())
        // The count is reset so the PUT is looked for only among the requests caused by the second
        // click.
        n = server.requestLog().size
        profile.findViewById<View>(R.id.person_follow_layout).performClick()
        sentAfter(n, "PUT /api/people/followers/3")
        waitFor { text.text == profile.getString(R.string.following) }
    }

    @Test
    fun aProfileArrivingAfterTheCacheIsClearedIsNotKept() {
        signIn()
        val people = ServiceLocator.Instance.require(IPersonService::class.java)
        // The dispatcher belongs to the OkHttp client that the Retrofit builder from
        // ServiceLocator holds. Its running count shows whether any call is still in flight.
        val calls = ServiceLocator.Instance.require(IRetrofitBuilder::class.java).httpClient!!.dispatcher
        // Lets calls left over from sign-in finish, so the count checked below reflects only this
        // fetch.
        waitFor { calls.runningCallsCount() == 0 }
        val n = server.requestLog().size
        people.fetchPersonProfile(3)
        // The main looper is held, so the answer waits there until the cache has been cleared (as at logout).
        val end = System.currentTimeMillis() + 30_000
        // Loops until the GET for person 3 is logged and no call is running, failing after 30
        // seconds. The main looper is never idled inside this loop.
        while (server.requestLog().drop(n).none { it == "GET /api/people/3" } || calls.runningCallsCount() > 0) {
            check(System.currentTimeMillis() < end) { "the profile was not requested" }
            Thread.sleep(20)
        }
        // The cache is cleared while the answer is still queued. Idling the main looper afterwards
        // delivers that answer.
        people.clearPersonCache()
        shadowOf(Looper.getMainLooper()).idle()
        val cleared = server.requestLog().size
        people.fetchPersonProfile(3)
        // If the late answer had been kept, this fetch might not need the server. sentAfter
        // requires a new GET for person 3 to be logged.
        sentAfter(cleared, "GET /api/people/3")
    }

    @Test
    fun callOrEmailAPerson() {
        val profile = profileOf(2)
        visible(profile, R.id.person_email_layout)
        profile.findViewById<View>(R.id.person_call_layout).performClick()
        // The call choices are read from the most recently shown dialog.
        val sheet = ShadowDialog.getLatestDialog()
        // Spaces are removed, so the comparison ignores how the number is grouped for display.
        assertEquals("+442079460102", sheet.findViewById<TextView>(R.id.work_call_number).text.toString().replace(" ", ""))
        sheet.findViewById<View>(R.id.personal_call_layout).performClick()
        waitFor { screens.next(PersonProfileActivity::class.java); screens.external.isNotEmpty() }
        assertEquals(Intent.ACTION_DIAL, screens.external.last().action)
        // Only one digit group of the dialled number is checked, not the number's full format.
        assertTrue(screens.external.last().data.toString().contains("7700"))
        profile.findViewById<View>(R.id.person_email_layout).performClick()
        // The email intent is the second external intent. It is a wrapper whose EXTRA_INTENT holds
        // the mailto intent, as a chooser intent does.
        waitFor { screens.next(PersonProfileActivity::class.java); screens.external.size == 2 }
        val email = screens.external.last().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto:bob@example.com", email.data.toString())
    }

    @Test
    fun contactDetailsTabDialsAndCopies() {
        val profile = profileOf(2)
        // The safe calls let polling continue while the contact tab's views do not exist yet.
        waitFor { profile.findViewById<TextView>(R.id.person_mobile_value)?.text?.toString() == "+44 7700 900102" }
        assertEquals("bob@example.com", profile.findViewById<TextView>(R.id.person_email_value).text.toString())
        waitFor { profile.findViewById<TextView>(R.id.managerName).text.toString() == "Alice Archer" }
        // The label and the value must both appear somewhere under the additional info layout, in
        // any order.
        assertTrue(texts(profile.findViewById(R.id.additional_info_layout)).containsAll(listOf("Skills", "Photography")))
        profile.findViewById<View>(R.id.mobile_layout).performClick()
        waitFor { screens.next(PersonProfileActivity::class.java); screens.external.isNotEmpty() }
        assertEquals(Intent.ACTION_DIAL, screens.external.last().action)
        // A long press on the work phone row puts the number, formatted with spaces, on the
        // clipboard.
        profile.findViewById<View>(R.id.work_phone_layout).performLongClick()
        val clipboard = profile.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("+44 20 7946 0102", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun blogsTabListsThePersonsPostsAndOpensTheFullList() {
        val profile = profileOf(3)
        val tab = profile.findViewById<View>(R.id.personal_blogs_layout)
        // Waits for the post title to appear in the tab's list before the full list is opened.
        rows(tab.findViewById(R.id.widget_recyclerview)) { r -> r.any { "Understanding the quarterly numbers" in texts(it) } }
        tab.findViewById<View>(R.id.widget_more).performClick()
        val all = screens.next(PersonProfileAllBlogsListingActivity::class.java)
        rows(all.findViewById<View>(R.id.personal_blogs_layout).findViewById(R.id.widget_recyclerview)) { r ->
            r.any { "Understanding the quarterly numbers" in texts(it) }
        }
        // The title is the person's name followed directly by the personal_blog string, with no
        // separator added by the test.
        waitFor { all.supportActionBar?.title == "Carol Chen" + all.getString(R.string.personal_blog) }
        // The full listing must request the person's posts with a page size of 20.
        assertTrue(server.requestLog().any { it.startsWith("GET /api/person/3/blog-post") && "limit=20" in it })
    }
}

@RunWith(RobolectricTestRunner::class)
class PeoplePagingTest {
    /**
     * This uses the texts helper from the main package, because PeopleTest's texts is private to
     * that class.
     */
    private fun shown(list: RecyclerView) = (0 until list.childCount).flatMap { com.prirera.interact.main.texts(list.getChildAt(it)) }

    @Test
    fun scrollingToTheEndOfAFullPageFetchesTheNextPage() {
        // 50 people are added before sign-in, so the directory holds more than one full page of
        // 50.
        TestServer.server.addPeople(50)
        val main = signIn()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_address_book
        lateinit var list: RecyclerView
        waitFor { main.findViewById<RecyclerView?>(R.id.people_directory_recycler_view)?.also { list = it } != null }
        // The list is measured at exactly 1080 by 1920, so only the rows that fit that height are
        // laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        waitFor { list.layout(0, 0, 1080, 1920); "Alice Archer" in shown(list) }
        // Before any scrolling, no request for offset 50 may have been made.
        assertTrue(TestServer.server.requestLog().none { it.startsWith("GET /api/people?offset=50") })

        // Each poll scrolls another 2000 pixels and lays the list out again, until the 50th added
        // person is shown.
        waitFor { list.scrollBy(0, 2000); list.layout(0, 0, 1080, 1920); "New Starter 50" in shown(list) }
        // Reaching the end of the full first page must have requested the next page at offset 50
        // with the same limit.
        assertTrue(TestServer.server.requestLog().any { it.startsWith("GET /api/people?offset=50&limit=50") })
    }
}
