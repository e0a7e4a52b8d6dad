package com.prirera.interact.content

import android.app.Activity
import android.widget.EditText
import com.prirera.interact.*
import com.prirera.interact.activities.*
import com.prirera.interact.interfaces.IAuthenticationService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScratchB10Test {
    @Test
    fun scratch() {
        val screens = Screens().launch()
        screens.enterTenant()
        val login = screens.next(Activity::class.java) { it is LoginOptionsActivity || it is LocalLoginActivity }
        if (login is LoginOptionsActivity) login.findViewById<android.view.View>(R.id.loginoptions_localLogin).performClick()
        screens.next(LocalLoginActivity::class.java).apply {
            findViewById<EditText>(R.id.usernameEditText).setText("alice")
            findViewById<EditText>(R.id.passwordEditText).setText("alice-pass")
            findViewById<android.view.View>(R.id.localogin_btnNext).performClick()
        }
        try { screens.next(MainActivity::class.java) } catch (e: AssertionError) { println("B10 " + e.message) }
        println("B10 front=" + screens.front + " finishing=" + screens.front?.isFinishing + " loggedIn=" + ServiceLocator.Instance.require(IAuthenticationService::class.java).isLoggedIn)
        println("B10 external=" + screens.external)
        println("B10 log=" + TestServer.server.requestLog())
    }
}
