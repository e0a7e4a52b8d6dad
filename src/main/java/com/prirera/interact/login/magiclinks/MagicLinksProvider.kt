/*
 * Connects the magic-link screen to the login flow. start opens MagicLinkActivity with a UI state
 * chosen from the LoginMode. requestMagicLink returns a task that handleMagicLink completes with a
 * token, or that selectLoginOptions fails with LoginOptionsSelectedException. When no request is
 * pending, a token goes straight to the authentication service. A login-denied flag is set from
 * outside, read by the presenter, and cleared once showError reports it.
 */
package com.prirera.interact.login.magiclinks

import android.os.Bundle
import bolts.Task
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.MagicLinkActivity
import com.prirera.interact.enums.LoginMode
import com.prirera.interact.exceptions.LoginOptionsSelectedException
import com.prirera.interact.extensions.isTaskPending
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.interfaces.IMagicLinksProvider
import com.prirera.interact.login.BaseMvpProvider

class MagicLinksProvider : BaseMvpProvider<String?>(), IMagicLinksProvider {

    private var loginDenied: Boolean = false

    /**
     * This writes the same flag that isLoginDenied reports.
     */
    override fun setLoginDenied(value: Boolean) {
        loginDenied = value
    }

    override fun showError(){
        val message = when {
            isLoginDenied() -> {
                // Clearing the flag means the denial message is shown once; later errors get the
                // generic message.
                setLoginDenied(false)
                R.string.magic_link_login_denied
            }
            else -> R.string.unable_to_login_msg
        }

        showDialog(R.string.unable_to_login, message, MagicLinkActivity::class.java.canonicalName)
    }

    /**
     * Synchronized with selectLoginOptions, so the pending check and the completion of taskSource
     * cannot interleave.
     */
    @Synchronized
    override fun handleMagicLink(token : String) {

        // Completes a pending login request, otherwise logs in directly with the token
        if(isTaskPending(taskSource)) {

            taskSource?.setResult(token)

        } else {
            ServiceLocator.Instance
                    .require(IAuthenticationService::class.java)
                    .loginWithMagicLink(token)

        }
    }

    /**
     * Does nothing when no request is pending. Otherwise it fails the waiting caller and closes
     * the screen.
     */
    @Synchronized
    override fun selectLoginOptions() {
        if(isTaskPending(taskSource)) {
            taskSource?.setError(LoginOptionsSelectedException())
            dismiss()
        }
    }

    override fun dismiss() {
        super.dismiss()
        val activity = contextService.currentActivity

        // A logged-in user sees the screen slide away over a stationary one; otherwise the
        // incoming screen also slides in.
        if (ServiceLocator.Instance.require(IAuthenticationService::class.java).isLoggedIn) {
            activity?.overridePendingTransition(R.anim.slide_stay, R.anim.slide_out_up)
        } else {
            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
        }
    }

    override fun isLoginDenied(): Boolean {
        return loginDenied
    }

    override fun requestMagicLink(mode: LoginMode) : Task<String?>  {
        return requestTask(mode)
    }

    override fun start(data: Any?) {

        val bundle = Bundle()

        // Data that is not a LoginMode still launches the activity, but without a UI_state entry.
        val mode = data as? LoginMode
        when (mode) {
            LoginMode.magicLinkEmail -> {
                bundle.putString("UI_state", MagicLinkState.Email.name)
            }
            LoginMode.magicLinkSms -> {
                bundle.putString("UI_state", MagicLinkState.Sms.name)
            }
            else -> {}
        }
        launchActivity(MagicLinkActivity::class.java, bundle)
    }
}
