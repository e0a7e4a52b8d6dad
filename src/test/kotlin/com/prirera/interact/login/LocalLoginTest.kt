/*
 * Covers password login on the local form. A successful login must post a password grant to /token
 * and then fetch /api/people/me. A server demand for a second factor must lead through
 * TwoFactorAuthActivity to a further token request. A wrong password must show the login error
 * dialog and leave the user logged out. loggedIn is a getter, so every read asks the
 * authentication service anew.
 */
package com.prirera.interact.login

import android.widget.EditText
import android.widget.TextView
import com.prirera.interact.R
import com.prirera.interact.Screens
import com.prirera.interact.ServiceLocator
import com.prirera.interact.TestServer
import com.prirera.interact.activities.LocalLoginActivity
import com.prirera.interact.activities.MainActivity
import com.prirera.interact.activities.TwoFactorAuthActivity
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.signIn
import com.prirera.interact.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LocalLoginTest {
    private val loggedIn get() = ServiceLocator.Instance.require(IAuthenticationService::class.java).isLoggedIn

    @Test
    fun passwordLoginFromTheLauncherOpensTheMainScreen() {
        // Only requests made after this count are examined, so earlier traffic in the log cannot
        // satisfy the checks.
        val before = TestServer.server.requestLog().size
        val main = signIn("bob", "bob-pass")

        assertFalse(main.isFinishing)
        assertTrue(loggedIn)
        val sent = TestServer.server.requestLog().drop(before)
        // Each log entry begins with the method and path and, as these checks rely on, also holds
        // the form body, so both can be matched in one string.
        assertTrue(sent.toString(), sent.any { it.startsWith("POST /token") && "grant_type=password" in it && "username=bob" in it })
        assertTrue(sent.toString(), sent.any { it.startsWith("GET /api/people/me") })
    }

    @Test
    fun twoFactorCodeAskedByTheServerCompletesTheLogin() {
        val screens = Screens().launch()
        screens.enterTenant()
        screens.submitCredentials("carol", "carol-pass")

        screens.next(TwoFactorAuthActivity::class.java).apply {
            findViewById<EditText>(R.id.twoFactorEditText).setText("246810")
            findViewById<android.view.View>(R.id.twoFactorBtnNext).tap()
        }
        screens.next(MainActivity::class.java) { loggedIn }
        val tokens = TestServer.server.requestLog().filter { it.startsWith("POST /token") && "username=carol" in it }
        // At least two token requests for carol are needed, one before the code and one with it;
        // more than two are allowed.
        assertTrue(tokens.toString(), tokens.size >= 2)
    }

    @Test
    fun wrongPasswordShowsTheLoginErrorAndStaysOnTheForm() {
        val screens = Screens().launch()
        screens.enterTenant()
        screens.submitCredentials("alice", "not-her-password")

        // The test waits on the form until a dialog shows, so the message is read from the error
        // dialog and not from an earlier screen.
        screens.next(LocalLoginActivity::class.java) { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        val message = dialog.findViewById<TextView>(android.R.id.message).text.toString()
        assertEquals(dialog.context.getString(R.string.unable_to_login_msg), message)
        assertFalse(loggedIn)
        // Confirms the wrong password actually reached /token, so the error follows the server's
        // refusal.
        assertTrue(TestServer.server.requestLog().any { it.startsWith("POST /token") && "username=alice" in it && "not-her-password" in it })
    }
}
