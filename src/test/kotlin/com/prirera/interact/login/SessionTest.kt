/*
 * Tests both ends of a signed-in session. An expired access token must be renewed with the stored
 * refresh token when the user leaves the app and returns. Logging out from the more menu must
 * reach a login screen and remove the device's push registration on the server. Each test records
 * the size of the server's request log first, then inspects only the requests sent after that
 * point, through sentSince.
 */
package com.prirera.interact.login

import android.app.Activity
import android.view.View
import com.prirera.interact.R
import com.prirera.interact.Screens
import com.prirera.interact.ServiceLocator
import com.prirera.interact.TestServer
import com.prirera.interact.activities.LocalLoginActivity
import com.prirera.interact.activities.LoginOptionsActivity
import com.prirera.interact.activities.MainActivity
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.interfaces.IDatabaseService
import com.prirera.interact.waitFor
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.prirera.interact.pushnotifications.InteractFirebaseMessagingService

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    /**
     * A getter, so each wait or assertion reads the authentication service's state at that moment
     * rather than a value captured once.
     */
    private val loggedIn get() = ServiceLocator.Instance.require(IAuthenticationService::class.java).isLoggedIn
    private fun sentSince(before: Int) = TestServer.server.requestLog().drop(before)

    @Test
    fun expiredAccessTokenIsRenewedWithTheStoredRefreshToken() {
        val screens = Screens().launch()
        screens.signIn("bob", "bob-pass")
        val before = TestServer.server.requestLog().size
        TestServer.server.expireAccessTokens()

        screens.leaveAndReturn()
        // This wait gets a longer limit than the others. It needs both the refresh-token grant in
        // the log and the service reporting a login, since a sent request alone does not show that
        // renewal succeeded.
        waitFor(60_000) { sentSince(before).any { it.startsWith("POST /token") && "grant_type=refresh_token" in it } && loggedIn }
        screens.next(MainActivity::class.java)
    }

    @Test
    fun logoutFromTheMoreMenuReturnsToTheLoginAndUnregistersPush() {
        val app = RuntimeEnvironment.getApplication()
        // The device's google-services configuration; Firebase then hands the app its push token.
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:1000:android:1000")
            .setApiKey("device-config-key").setProjectId("interact-test").setGcmSenderId("1000").build())
        val screens = Screens().launch()
        val main = screens.signIn()
        // Calls the messaging service's token callback directly, in the way the messaging library
        // does when it issues a token.
        InteractFirebaseMessagingService().onNewToken("device-push-token-logout")
        // The app keeps the token once the server has answered.
        waitFor { ServiceLocator.Instance.require(IDatabaseService::class.java).pushToken == "device-push-token-logout" }
        val before = TestServer.server.requestLog().size

        main.findViewById<View>(R.id.menu_more).findViewById<View>(R.id.btn_logout).performClick()
        screens.next(Activity::class.java) { it is LoginOptionsActivity || it is LocalLoginActivity }
        assertTrue(!loggedIn)
        // The log shows the unregister request left the app, and the registration list checked
        // next shows the server no longer holds the token.
        waitFor { sentSince(before).any { it.startsWith("DELETE /mobile/register") && "device-push-token-logout" in it } }
        assertTrue(TestServer.server.pushRegistrations().none { "device-push-token-logout" in it })
    }
}
