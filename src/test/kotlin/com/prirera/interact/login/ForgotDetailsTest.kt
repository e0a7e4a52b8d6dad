/*
 * Drives the "need help" sheet of the local login form to request username and password reminders,
 * then looks for the resulting mail lines in the test server's outbox. To reach the form, the test
 * accepts either the options screen or the form itself, and taps through the options screen only
 * when it appears. For each request, ask picks an entry in the sheet, types the address into the
 * dialog that follows and confirms it.
 */
package com.prirera.interact.login

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.prirera.interact.R
import com.prirera.interact.Screens
import com.prirera.interact.TestServer
import com.prirera.interact.activities.LocalLoginActivity
import com.prirera.interact.activities.LoginOptionsActivity
import com.prirera.interact.tap
import com.prirera.interact.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ForgotDetailsTest {
    @Test
    fun forgottenUsernameAndPasswordAreMailedByTheServer() {
        val screens = Screens().launch()
        screens.enterTenant()
        val login = screens.next(Activity::class.java) { it is LoginOptionsActivity || it is LocalLoginActivity }
        if (login is LoginOptionsActivity) login.findViewById<View>(R.id.loginoptions_localLogin).tap()
        val form = screens.next(LocalLoginActivity::class.java)

        ask(form, R.id.usernameReminder, "bob@example.com")
        // The username reminder line carries the address and the username "bob"; the password line
        // checked below carries only the address.
        waitFor { "forgotusername bob@example.com bob" in TestServer.server.outbox() }
        ask(form, R.id.forgottenPassword, "carol@example.com")
        waitFor { "forgotpassword carol@example.com" in TestServer.server.outbox() }
    }

    /** Need help -> [choice] in the sheet -> the address typed in the dialog that follows, then OK. */
    private fun ask(form: LocalLoginActivity, choice: Int, email: String) {
        form.findViewById<View>(R.id.btnNeedHelp).tap()
        ShadowDialog.getLatestDialog().findViewById<View>(choice).tap()
        // Until the dialog opens, the latest dialog is the sheet, so the wait requires a showing
        // AlertDialog before that dialog is used.
        waitFor { ShadowDialog.getLatestDialog() is AlertDialog && ShadowDialog.getLatestDialog().isShowing }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.editText)!!.setText(email)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).tap()
    }
}
