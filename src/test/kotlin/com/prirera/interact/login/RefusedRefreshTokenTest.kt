/*
 * After bob signs in, expires both his tokens on the server, then leaves and returns to the app,
 * and expects a login screen. It then lets the main looper and background threads run for a while
 * and counts the refresh-token grants sent since the expiry. Exactly one is allowed, and the user
 * must end up logged out.
 */
package com.prirera.interact.login

import android.app.Activity
import android.os.Looper
import com.prirera.interact.Screens
import com.prirera.interact.ServiceLocator
import com.prirera.interact.TestServer
import com.prirera.interact.activities.LocalLoginActivity
import com.prirera.interact.activities.LoginOptionsActivity
import com.prirera.interact.interfaces.IAuthenticationService
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RefusedRefreshTokenTest {
    @Test
    fun refreshTokenRefusedByTheServerSendsTheUserBackToTheLogin() {
        val screens = Screens().launch()
        screens.signIn("bob", "bob-pass")
        TestServer.server.expireAccessTokens()
        TestServer.server.expireRefreshTokens()
        // The count is taken after the expiry, so only refresh attempts made on the return are
        // counted.
        val before = TestServer.server.requestLog().size

        screens.leaveAndReturn()
        screens.next(Activity::class.java) { it is LoginOptionsActivity || it is LocalLoginActivity }
        // The app asks once and stays on the login; it does not keep sending the refused token.
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
        val refreshes = TestServer.server.requestLog().drop(before).filter { it.startsWith("POST /token") && "grant_type=refresh_token" in it }
        assertEquals(refreshes.toString(), 1, refreshes.size)
        assertFalse(ServiceLocator.Instance.require(IAuthenticationService::class.java).isLoggedIn)
    }
}
