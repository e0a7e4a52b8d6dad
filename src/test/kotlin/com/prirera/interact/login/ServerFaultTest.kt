/*
 * Checks that a failed people search shows a dialog whose positive button carries the retry label,
 * and that pressing it repeats the same search. The test opens the address book tab and makes the
 * test server fail the next people request. It then counts matching GET requests in the server's
 * log and reads the rows the directory list shows.
 */
package com.prirera.interact.login

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prirera.interact.R
import com.prirera.interact.TestServer
import com.prirera.interact.content.row
import com.prirera.interact.signIn
import com.prirera.interact.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ServerFaultTest {
    @Test
    fun aFaultOfTheSiteOffersRetryAndTheRetryLoads() {
        val main = signIn()
        main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_address_book
        waitFor { main.findViewById<RecyclerView>(R.id.people_directory_recycler_view) != null }
        TestServer.server.failNext("/api/people")
        main.findViewById<SearchView>(R.id.peopleSearchBar).setQuery("Carol", true)

        // The fault is reported (to the crash reporter) and the user is offered a retry.
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        val retry = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(main.getString(R.string.btn_retry), retry.text.toString())
        retry.performClick()

        // The count of 2 is the failed request plus the retried one. Both must carry offset 0,
        // limit 50 and the same search term, so the retry asks for the same first page again.
        waitFor { TestServer.server.requestLog().count { it.startsWith("GET /api/people?offset=0&limit=50&searchTerm=Carol") } == 2 }
        val list = main.findViewById<RecyclerView>(R.id.people_directory_recycler_view)
        // Dave Dunn must be absent, which shows the list holds the search result for Carol rather
        // than the unfiltered directory.
        waitFor { list.row("Carol Chen") != null && list.row("Dave Dunn") == null }
    }
}
