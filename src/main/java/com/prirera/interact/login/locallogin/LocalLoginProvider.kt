package com.prirera.interact.login.locallogin

import bolts.Task
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.LocalLoginActivity
import com.prirera.interact.exceptions.ChangeUrlSelectedException
import com.prirera.interact.exceptions.LoginOptionsSelectedException
import com.prirera.interact.extensions.isTaskPending
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.interfaces.ILocalLoginProvider
import com.prirera.interact.login.BaseMvpProvider
import com.prirera.interact.models.UserCredentials

/**
 * Supplies credentials through the base task: the presenter completes it, or fails it to signal a
 * URL change or other login options.
 */
class LocalLoginProvider : BaseMvpProvider<UserCredentials>(), ILocalLoginProvider {
    /**
     * Chooses the message of the next error dialog; reset once that dialog is requested.
     */
    private var twoFactorRegNeeded = false

    /**
     * Called by the presenter to complete the task with the entered credentials.
     */
    @Synchronized
    override fun submitCredentials(credentials: UserCredentials?) {
        // Does nothing unless isTaskPending() holds, so only the first outcome reaches the task.
        if (isTaskPending(taskSource)) {
            taskSource?.setResult(credentials)
        }
    }

    /**
     * Requests the credentials, starting the login activity if needed.
     */
    override fun loadCredentials(needsTwoFactorRegistration: Boolean): Task<UserCredentials> {
        // Set before task so that, if the activity is already open, showError picks the
        // two-factor message.
        twoFactorRegNeeded = needsTwoFactorRegistration
        return task
    }

    /**
     * Fails the task with [LoginOptionsSelectedException] and closes the activity.
     */
    @Synchronized
    override fun selectLoginOptions() {
        if (isTaskPending(taskSource)) {
            taskSource?.setError(LoginOptionsSelectedException())
            // Only dismisses when the task was still pending.
            dismiss()
        }
    }

    /**
     * Called by the presenter class to clear the task and close the activity.
     */
    override fun dismiss() {
        // super.dismiss() finishes the login activity first, so the transition below follows that
        // finish.
        super.dismiss()
        //  Get the current activity (if there is one);
        val act = contextService.currentActivity
        val auth = ServiceLocator.Instance.require(IAuthenticationService::class.java)
        when {
            auth.isLoggedIn -> //  If the user is logged in, only slide out
                act?.overridePendingTransition(R.anim.slide_stay, R.anim.slide_out_up)
            act != null -> //  Only run a custom animation if there is an activity
                act.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
        }
    }

    /**
     * Fails the task with [ChangeUrlSelectedException] and closes the activity.
     */
    @Synchronized
    override fun selectChangeUrl() {
        if (isTaskPending(taskSource)) {
            taskSource?.setError(ChangeUrlSelectedException())
            dismiss()
        }
    }

    /**
     * The dialog stays pending until LocalLoginActivity is in front.
     */
    override fun showError() {
        if (twoFactorRegNeeded) {
            showDialog(
                R.string.unable_to_login,
                R.string.login_two_factor_reg_needed,
                LocalLoginActivity::class.java.canonicalName
            )
            twoFactorRegNeeded = false
        } else
            showDialog(
                R.string.unable_to_login,
                R.string.unable_to_login_msg,
                LocalLoginActivity::class.java.canonicalName
            )
    }

    /**
     * Launches the login activity.
     */
    override fun start(params: Any?) {
        launchActivity(LocalLoginActivity::class.java)
    }
}
