/*
 * Runs SAML login as a task-based provider: loginWithSaml requests a task from BaseMvpProvider,
 * and start opens SamlLoginActivity with the provider id taken from the SamlCredentials. The
 * presenter's web flow later completes that task through setSamlToken, selectLoginOptions or
 * selectChangeUrl. The two error paths also dismiss the screen, with an animation chosen by login
 * state.
 */
package com.prirera.interact.login.samllogin

import android.os.Bundle
import android.webkit.CookieManager

import bolts.Task

import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.SamlLoginActivity
import com.prirera.interact.exceptions.ChangeUrlSelectedException
import com.prirera.interact.exceptions.LoginOptionsSelectedException
import com.prirera.interact.extensions.isTaskPending
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.interfaces.IDialogService
import com.prirera.interact.interfaces.ISamlProvider
import com.prirera.interact.login.BaseMvpProvider
import com.prirera.interact.models.SamlCredentials

/**
 * Each login is a task that ends with a token, or with an error from selectLoginOptions or
 * selectChangeUrl. The pending checks mean only the first outcome counts.
 */
class SamlLoginProvider : BaseMvpProvider<String>(), ISamlProvider {

    override fun loginWithSaml(samlCredentials: SamlCredentials?): Task<String> {
        return requestTask(samlCredentials)
    }

    @Synchronized
    override fun setSamlToken(token: String?) {
        if(isTaskPending(taskSource)) {
            taskSource?.setResult(token)
        }
    }

    @Synchronized
    override fun selectLoginOptions() {
        if(isTaskPending(taskSource)) {
            taskSource?.setError(LoginOptionsSelectedException())
            dismiss()
        }
    }

    /**
     * A logged-in user gets slide_stay as the enter animation, while others get slide_in_up. Both
     * exit with slide_out_up.
     */
    override fun dismiss() {
        super.dismiss()


        val activity = contextService.currentActivity

        if(ServiceLocator.Instance.require(IAuthenticationService::class.java).isLoggedIn) {
            activity?.overridePendingTransition(R.anim.slide_stay, R.anim.slide_out_up)
        } else
            activity?.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up)
    }

    @Synchronized
    override fun selectChangeUrl() {
        if(isTaskPending(taskSource)) {
            taskSource?.setError(ChangeUrlSelectedException())
            dismiss()
        }
    }

    /**
     * removeAllCookies runs asynchronously with no callback, and flush writes the cookie store to
     * persistent storage.
     */
    override fun clearCookies() {
        val cookieManager = CookieManager.getInstance()
        cookieManager.removeAllCookies(null)
        CookieManager.getInstance().flush()
    }

    /**
     * params must be SamlCredentials, since any other type or null fails the cast before the
     * activity is launched.
     */
    override fun start(params: Any?) {
        val args = Bundle()

        args.putString(
                SamlLoginActivity.SAML_ID_KEY,
                (params as SamlCredentials).id
        )

        launchActivity(SamlLoginActivity::class.java, args)
    }

    override fun showError() {
        ServiceLocator.Instance.require(IDialogService::class.java).showAlertDialog(R.string.unable_to_login, R.string.unable_to_login_msg)
    }
}
