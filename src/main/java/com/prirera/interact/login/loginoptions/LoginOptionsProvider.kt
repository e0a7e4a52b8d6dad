/*
 * Runs the login options step as a task: start opens LoginOptionsActivity, and the caller waits on
 * fetchSamlCredentials. A user choice completes that task once, either with the chosen SAML
 * credentials as its result or with an exception naming the alternative (change URL, magic link by
 * email or SMS, local login). The screen is then closed.
 */
package com.prirera.interact.login.loginoptions

import bolts.Task
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.LoginOptionsActivity
import com.prirera.interact.exceptions.ChangeUrlSelectedException
import com.prirera.interact.exceptions.LocalLoginSelectedException
import com.prirera.interact.exceptions.MagicLinkEmailException
import com.prirera.interact.exceptions.MagicLinkSmsException
import com.prirera.interact.extensions.isTaskPending
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.interfaces.IDialogService
import com.prirera.interact.interfaces.ILoginOptionsProvider
import com.prirera.interact.login.BaseMvpProvider
import com.prirera.interact.models.SamlCredentials

class LoginOptionsProvider : BaseMvpProvider<SamlCredentials>(), ILoginOptionsProvider {
    override fun start(optionalInput: Any?) {
        launchActivity(LoginOptionsActivity::class.java)
    }

    /**
     * Synchronized like the other completion methods, so the pending check and the completion
     * happen as one step; a choice arriving after the first finds the task no longer pending and
     * does nothing.
     */
    @Synchronized
    override fun handleSamlCredentials(result: SamlCredentials?) {
        if (isTaskPending(taskSource)) {
            taskSource?.setResult(result)
            dismiss()
        }
    }

    /**
     * The closing animation depends on login state: slide_stay then slide_out_up when already
     * logged in, otherwise slide_in_up then slide_out_up; with no current activity no transition
     * is set.
     */
    override fun dismiss() {
        super.dismiss()
        val context = contextService.currentActivity
        if (ServiceLocator.Instance.require(IAuthenticationService::class.java).isLoggedIn) {
            context?.overridePendingTransition(R.anim.slide_stay, R.anim.slide_out_up)
        } else {
            context?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
        }
    }

    @Synchronized
    override fun selectChangeUrl() {
        if (isTaskPending(taskSource)) {
            taskSource?.setError(ChangeUrlSelectedException())
            dismiss()
        }
    }

    @Synchronized
    override fun selectMagicLinkEmail() {
        if (isTaskPending(taskSource)) {
            taskSource?.setError(MagicLinkEmailException())
            dismiss()
        }
    }

    /**
     * Returns the task the completion methods finish, so awaiting it yields the SAML credentials
     * or fails with one of their exceptions.
     */
    override fun fetchSamlCredentials(): Task<SamlCredentials> {
        return task
    }

    @Synchronized
    override fun selectMagicLinkSms() {
        if (isTaskPending(taskSource)) {
            taskSource?.setError(MagicLinkSmsException())
            dismiss()
        }
    }

    @Synchronized
    override fun selectLocalLogin() {
        if (isTaskPending(taskSource)) {
            taskSource?.setError(LocalLoginSelectedException())
            dismiss()
        }
    }

    override fun showError() {
        ServiceLocator.Instance.require(IDialogService::class.java).showAlertDialog(R.string.unable_to_login, R.string.unable_to_login_msg)
    }
}
