/*
 * Checks that entering an address where a socket accepts connections and closes them at once makes
 * the tenant screen show its connection-failure dialog. After that dialog is dismissed with its
 * positive button, entering the right tenant must reach a login screen. A local server socket on a
 * free port plays the wrong address.
 */
package com.prirera.interact.login

import android.app.Activity
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.prirera.interact.R
import com.prirera.interact.Screens
import com.prirera.interact.activities.LocalLoginActivity
import com.prirera.interact.activities.LoginOptionsActivity
import com.prirera.interact.activities.TenantUrlActivity
import com.prirera.interact.tap
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WrongTenantTest {
    @Test
    fun addressOfNoSiteShowsTheConnectionErrorAndTheRightOneIsThenTaken() {
        // A mistyped address: something answers there, but not the tenant's site (it hangs up at once).
        val wrong = ServerSocket(0)
        // A daemon thread, so its endless accept loop does not keep the test JVM from exiting.
        Thread { while (true) wrong.accept().close() }.apply { isDaemon = true; start() }
        val screens = Screens().launch()

        screens.enterTenant("localhost:${wrong.localPort}")
        screens.next(TenantUrlActivity::class.java) { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(dialog.context.getString(R.string.tenantUrl_failMessage), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).tap()

        screens.enterTenant()
        screens.next(Activity::class.java) { it is LoginOptionsActivity || it is LocalLoginActivity }
    }
}
