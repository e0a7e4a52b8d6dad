/*
 * Tests the search tab. The companion's search helper, also used by FavouritesTest, opens the tab,
 * finds the SearchView in the toolbar, submits a term, and returns the results list without
 * waiting for rows. The test runs six searches, narrows the last one with the page filter chip and
 * clears it again, opens a person result, and checks the recent searches list.
 */
package com.prirera.interact.content

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.chip.Chip
import com.prirera.interact.R
import com.prirera.interact.Screens
import com.prirera.interact.TestServer
import com.prirera.interact.activities.MainActivity
import com.prirera.interact.activities.PersonProfileActivity
import com.prirera.interact.signIn
import com.prirera.interact.waitFor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    companion object {
        /** Opens the search tab of [main], submits [term] in the toolbar's search bar and returns the results list. */
        fun search(main: MainActivity, term: String): RecyclerView {
            main.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_search
            lateinit var bar: androidx.appcompat.widget.SearchView
            // The SearchView is in the toolbar only after the tab is selected, so the toolbar's
            // direct children are polled until one is a SearchView.
            waitFor {
                val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
                (0 until toolbar.childCount).map { toolbar.getChildAt(it) }
                    .filterIsInstance<androidx.appcompat.widget.SearchView>().firstOrNull()?.also { bar = it } != null
            }
            // Passing true submits the query at once, as pressing the search key would.
            bar.setQuery(term, true)
            return main.findViewById(R.id.search_results_recycler_view)
        }
    }

    @Test
    fun searchFiltersByTypeKeepsFiveRecentSearchesAndOpensAResult() {
        val main = signIn()
        for (term in listOf("first", "second", "third", "fourth", "fifth")) search(main, term)
        val results = search(main, "bob")
        waitFor { results.row("Bob Baker") != null }

        main.findViewById<Chip>(R.id.filterPage).performClick()
        // The chip adds type=Page%2CDocument to the request, which is Page,Document URL-encoded.
        // The person result is then no longer listed.
        waitFor { TestServer.server.requestLog().any { it.contains("searchTerm=bob") && it.contains("type=Page%2CDocument") } }
        waitFor { results.row("Bob Baker") == null }
        // A second tap clears the filter, and the person result returns.
        main.findViewById<Chip>(R.id.filterPage).performClick()
        waitFor { results.row("Bob Baker") != null }

        results.row("Bob Baker")!!.performClick()
        assertEquals(2, Screens().next(PersonProfileActivity::class.java).intent.getIntExtra("person_id", 0))

        val recents = main.findViewById<RecyclerView>(R.id.recentSearches)
        // Six terms were searched but five are kept, newest first, so the first term has dropped
        // out. mapNotNull skips rows without an item_text view.
        assertEquals(listOf("bob", "fifth", "fourth", "third", "second"),
            recents.rows().mapNotNull { it.findViewById<TextView>(R.id.item_text)?.text?.toString() })
    }
}
