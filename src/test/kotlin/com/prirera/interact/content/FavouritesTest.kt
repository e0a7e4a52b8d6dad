/*
 * Opens favourites from the more menu and expects two entries. Tapping an entry's star must send a
 * DELETE for page 501 and remove the row. The page is then starred again from a search result,
 * which must send a PUT for the same page. The search runs on the same MainActivity through
 * SearchTest.search.
 */
package com.prirera.interact.content

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.Screens
import com.prirera.interact.TestServer
import com.prirera.interact.activities.FavouritesActivity
import com.prirera.interact.signIn
import com.prirera.interact.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FavouritesTest {
    @Test
    fun favouritesListsRemovesAndAddsAgain() {
        val main = signIn()
        main.findViewById<View>(R.id.menu_more).findViewById<View>(R.id.btn_favourites).performClick()
        val favourites = Screens().next(FavouritesActivity::class.java)
        val list = favourites.findViewById<RecyclerView>(R.id.favourites_recycler_view)
        waitFor { list.row("Staff handbook") != null && list.row("Welcome to the new intranet") != null }

        list.row("Welcome to the new intranet")!!.findViewById<View>(R.id.favouriteImage).performClick()
        waitFor { TestServer.server.requestLog().any { it.startsWith("DELETE /api/page/501/favourites") } }
        // The row must leave the list, not only the request reach the server.
        waitFor { list.row("Welcome to the new intranet") == null }

        // Added back from the star of a search result (pages can be favourites).
        val search = SearchTest.search(main, "welcome")
        waitFor { search.row("Welcome to the new intranet") != null }
        // The star on a search result is the favIcon of its row.
        search.row("Welcome to the new intranet")!!.findViewById<View>(R.id.favIcon).performClick()
        waitFor { TestServer.server.requestLog().any { it.startsWith("PUT /api/page/501/favourites") } }
    }
}
