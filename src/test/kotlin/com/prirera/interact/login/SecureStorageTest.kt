/*
 * Checks that tokens are kept encrypted in shared preferences and that each user gets a separate
 * Realm database. alice signs in, and the raw preferences are checked for her plaintext refresh
 * token and user id. A search then puts a recent term in her database. After logout bob signs in;
 * his term must be the only recent search, and alice's database file must still exist.
 */
package com.prirera.interact.login

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.Screens
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.MainActivity
import com.prirera.interact.content.SearchTest.Companion.search
import com.prirera.interact.content.rows
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.interfaces.ISecureTokenService
import com.prirera.interact.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SecureStorageTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Reads the text of each row's item_text view, skipping rows that have none.
     */
    private fun recents(main: MainActivity) = main.findViewById<RecyclerView>(R.id.recentSearches).rows()
        .mapNotNull { it.findViewById<TextView>(R.id.item_text)?.text?.toString() }
    /**
     * Matches files by the suffix "-<id>.realm"; for user 2, "x-12.realm" does not match because a
     * '1' precedes the '2' rather than a '-'.
     */
    private fun databaseOf(userId: Int) = app.filesDir.listFiles()!!.filter { it.name.endsWith("-$userId.realm") }

    @Test
    fun tokensAreKeptEncryptedAndEachUserHasTheirOwnDatabase() {
        val screens = Screens().launch()
        var main = screens.signIn("alice", "alice-pass")
        val tokens = ServiceLocator.Instance.require(ISecureTokenService::class.java)
        val refreshToken = tokens.get("refreshTokenKey")!!
        assertEquals("1", tokens.get("userId"))
        // The app's preferences on the device hold the tokens only in their keystore-encrypted form.
        val kept = app.getSharedPreferences("com.prirera.interact.SharedPreferencesService", Context.MODE_PRIVATE).all
        // The stored refresh token entry must exist, and the stored user id must not equal the
        // plaintext "1".
        assertTrue(kept.toString(), kept["refreshTokenKey"] != null && kept["userId"] != "1")
        // No stored value may contain the refresh token's text anywhere.
        assertTrue(kept.toString(), kept.values.none { refreshToken in it.toString() })

        search(main, "alice-term")
        waitFor { "alice-term" in recents(main) }
        main.findViewById<View>(R.id.menu_more).findViewById<View>(R.id.btn_logout).performClick()
        screens.submitCredentials("bob", "bob-pass")
        main = screens.next(MainActivity::class.java) { ServiceLocator.Instance.require(IAuthenticationService::class.java).isLoggedIn }
        // The main screen, which the logout hid, shows its tabs and content again.
        waitFor { main.findViewById<View>(R.id.bottom_navigation).isShown }
        // Waits until bob is the stored user and exactly one database file exists for him.
        waitFor { tokens.get("userId") == "2" && databaseOf(2).size == 1 }

        search(main, "bob-term")
        waitFor { "bob-term" in recents(main) }
        // Only bob's term may be listed, so alice's recent search does not leak into his session.
        assertEquals(listOf("bob-term"), recents(main))
        // alice's database is not deleted by the switch; exactly one file for her remains.
        assertEquals(1, databaseOf(1).size)
    }
}
