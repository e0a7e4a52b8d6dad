package com.prirera.interact.login

import com.prirera.interact.ServiceLocator
import com.prirera.interact.TestServer
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.signIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LocalLoginTest {
    @Test
    fun passwordLoginFromTheLauncherOpensTheMainScreen() {
        val before = TestServer.server.requestLog().size
        val main = signIn("bob", "bob-pass")

        assertFalse(main.isFinishing)
        assertTrue(ServiceLocator.Instance.require(IAuthenticationService::class.java).isLoggedIn)
        val sent = TestServer.server.requestLog().drop(before)
        assertTrue(sent.toString(), sent.any { it.startsWith("POST /token") && "grant_type=password" in it && "username=bob" in it })
        assertTrue(sent.toString(), sent.any { it.startsWith("GET /api/people/me") })
    }
}
