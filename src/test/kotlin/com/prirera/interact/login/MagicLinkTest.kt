/*
 * Follows the email sign-in path: the email button on the options screen, then the address on
 * MagicLinkActivity, then the mail line the test server puts in its outbox. The link is the last
 * space-separated word of that line. Opening it as a browsable VIEW intent must land on
 * MainActivity logged in, after an authorization_code grant to /token.
 */
package com.prirera.interact.login

import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.prirera.interact.R
import com.prirera.interact.Screens
import com.prirera.interact.ServiceLocator
import com.prirera.interact.TestServer
import com.prirera.interact.activities.LoginOptionsActivity
import com.prirera.interact.activities.MagicLinkActivity
import com.prirera.interact.activities.MainActivity
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.tap
import com.prirera.interact.waitFor
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MagicLinkTest {
    @Test
    fun emailedLinkOpenedFromTheMailSignsIn() {
        val screens = Screens().launch()
        screens.enterTenant()
        val options = screens.next(LoginOptionsActivity::class.java)
        val frame = options.findViewById<LinearLayout>(R.id.frame)
        val label = options.getString(R.string.sign_in_via_email)
        (0 until frame.childCount).map { frame.getChildAt(it) }.first { it is Button && it.text.toString() == label }.tap()

        screens.next(MagicLinkActivity::class.java).apply {
            findViewById<EditText>(R.id.magic_link_input_email).setText("bob@example.com")
            findViewById<Button>(R.id.magic_link_input_btn_confirm).tap()
        }
        var mail: String? = null
        waitFor { mail = TestServer.server.outbox().lastOrNull { it.startsWith("email-link bob@example.com ") }; mail != null }
        val before = TestServer.server.requestLog().size

        screens.open(Intent(Intent.ACTION_VIEW, Uri.parse(mail!!.substringAfterLast(' '))).addCategory(Intent.CATEGORY_BROWSABLE))
        screens.next(MainActivity::class.java) { ServiceLocator.Instance.require(IAuthenticationService::class.java).isLoggedIn }
        val sent = TestServer.server.requestLog().drop(before)
        assertTrue(sent.toString(), sent.any { it.startsWith("POST /token") && "grant_type=authorization_code" in it })
    }
}
