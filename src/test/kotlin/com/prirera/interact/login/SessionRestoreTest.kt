package com.prirera.interact.login

import android.view.ViewGroup
import com.prirera.interact.InteractApplication
import com.prirera.interact.Screens
import com.prirera.interact.ServiceLocator
import com.prirera.interact.TestServer
import com.prirera.interact.activities.MainActivity
import com.prirera.interact.helpers.MyApplication
import com.prirera.interact.interfaces.IAuthenticationService
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SessionRestoreTest {
    @Test
    fun aNewStartOfTheAppResumesTheSessionFromTheStoredRefreshToken() {
        val main = Screens().launch().signIn("bob", "bob-pass")
        restartProcess(main)
        val before = TestServer.server.requestLog().size

        Screens().launch().next(MainActivity::class.java) { ServiceLocator.Instance.require(IAuthenticationService::class.java).isLoggedIn }
        val sent = TestServer.server.requestLog().drop(before)
        assertTrue(sent.toString(), sent.any { it.startsWith("POST /token") && "grant_type=refresh_token" in it })
        assertTrue(sent.toString(), sent.none { "grant_type=password" in it })
    }

    /**
     * The system ends the app's process (the user swiped it away) and the user starts it again: what the app held in
     * memory goes, what it stored on the device stays. The app's services start afresh as on a new start of the process.
     */
    private fun restartProcess(main: MainActivity) {
        // The screens go with the process, and their views with them.
        main.findViewById<ViewGroup>(android.R.id.content).removeAllViews()
        val app = RuntimeEnvironment.getApplication() as InteractApplication
        app.unregisterActivityLifecycleCallbacks(ServiceLocator.Instance.require(MyApplication::class.java))
        ServiceLocator::class.java.getDeclaredField("Instance").apply { isAccessible = true }.set(null, null)
        app.onCreate()
    }
}
