/*
 * Drives the two-factor screen as a provider whose task yields the entered code. start opens
 * TwoFactorAuthActivity, and the presenter then completes the task through submitCode or fails it
 * through cancelVerification. Both checks run under the same lock, so only the first completion
 * applies. dismiss chooses the closing animation from the login state.
 */
package com.prirera.interact.login.twoFactorAuth

import bolts.Task

import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.TwoFactorAuthActivity
import com.prirera.interact.extensions.isTaskPending
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.interfaces.IDialogService
import com.prirera.interact.interfaces.ITwoFactorAuthProvider
import com.prirera.interact.login.BaseMvpProvider
import com.prirera.interact.login.twoFactorAuth.exceptions.TwoFactorAuthCancelledException

class TwoFactorAuthProvider: BaseMvpProvider<String>(), ITwoFactorAuthProvider {
    override fun getVerificationCode(): Task<String> = task

    /**
     * Shares the lock with cancelVerification, so submit and cancel never complete the task
     * concurrently.
     * Completion happens only while it is still pending.
     */
    @Synchronized
    override fun submitCode(code: String?) {
        if (isTaskPending(taskSource)) {
            taskSource?.setResult(code)
        }
    }

    /**
     * The argument is ignored because the screen needs no input to open.
     */
    override fun start(arg: Any?) {
        launchActivity(TwoFactorAuthActivity::class.java)
    }

    override fun showError() {
        ServiceLocator.Instance.require(IDialogService::class.java).showAlertDialog(R.string.unable_to_login, R.string.unable_to_login_msg)
    }

    override fun dismiss() {
        super.dismiss()

        val activity = contextService.currentActivity
        val authService = ServiceLocator.Instance.require(IAuthenticationService::class.java)

        if (authService.isLoggedIn) {
            activity?.overridePendingTransition(R.anim.slide_stay, R.anim.slide_out_up)
        }
        else {
            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
        }
    }

    @Synchronized
    override fun cancelVerification() {
        // Unlike submitCode, cancelling also dismisses the screen, and it does so only while the
        // task is still pending, so a repeated cancel or a cancel after submit does nothing.
        if (isTaskPending(taskSource)) {
            taskSource?.setError(TwoFactorAuthCancelledException())
            dismiss()
        }
    }
}
