package com.prirera.interact.login

import com.prirera.interact.Screens
import com.prirera.interact.ServiceLocator
import com.prirera.interact.TestServer
import com.prirera.interact.activities.LoginOptionsActivity
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.interfaces.ISecureTokenService
import com.prirera.interact.interfaces.ISharedPreferencesService
import com.prirera.interact.waitFor
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val auth get() = ServiceLocator.Instance.require(IAuthenticationService::class.java)
    private val secure get() = ServiceLocator.Instance.require(ISecureTokenService::class.java)

    @Test
    fun expiredSessionIsRestoredFromTheEncryptedRefreshToken() {
        val screens = Screens().launch()
        screens.signIn()
        val refresh = secure["refreshTokenKey"]
        assertNotNull(refresh)
        // Kept encrypted by the keystore: the preferences hold no plain token.
        assertNotEquals(refresh, ServiceLocator.Instance.require(ISharedPreferencesService::class.java)["refreshTokenKey"])

        TestServer.server.expireAccessTokens()
        val before = TestServer.server.requestLog().size
        screens.leaveAndReturn()

        waitFor { TestServer.server.requestLog().drop(before).any { it.startsWith("POST /token") && "grant_type=refresh_token" in it } }
        waitFor { auth.isLoggedIn }
    }

    @Test
    fun logoutFromTheMoreMenuEndsTheSessionAndAsksForALoginAgain() {
        val screens = Screens().launch()
        val main = screens.signIn()

        shadowOf(main).clickMenuItem(com.prirera.interact.R.id.menu_action_more)
        main.findViewById<android.view.View>(com.prirera.interact.R.id.btn_logout).performClick()

        screens.next(LoginOptionsActivity::class.java)
        assertFalse(auth.isLoggedIn)
        assertNull(secure["refreshTokenKey"])
    }
}
