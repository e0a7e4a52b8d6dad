/*
 * Holds the state of the two-factor code screen and passes the entered code to the registered
 * ITwoFactorAuthProvider. Every state change goes through updateState, which derives isLoading and
 * submitEnabled from the current code and asks the attached view to redraw. Text edits keep the
 * screen in its initial state, while submit switches it to loading until reset is called.
 */
package com.prirera.interact.login.twoFactorAuth

import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.interfaces.ITwoFactorAuthProvider
import com.prirera.interact.mvp.BasePresenter

class TwoFactorAuthPresenter: BasePresenter<ITwoFactorAuthView>(), ITwoFactorAuthPresenter {

    override var isLoading = false
        get() = field
        private set

    private var code: String
    private var submitEnabled = false
    override val isSubmitEnabled
        get() = submitEnabled

    override val textColor: Int
    override val logoUrl: String

    override var isKeyboardVisible = false
        set(value) {
            field = value
            view?.updateView()
        }

    init {
        code = ""
        // This runs before the tenant lookup, so with the empty code isLoading is false and submit
        // is disabled.
        updateState(true)
        val tenantInformationService = ServiceLocator.Instance.require(ITenantInformationService::class.java)
        val tenantInfo = tenantInformationService.getTenantInfo()

        textColor = tenantInfo.tenantColors.backgroundColor
        logoUrl = tenantInfo.loginLogo ?: ""
    }

    override fun submit() {
        updateState(false)
        ServiceLocator.Instance.require(ITwoFactorAuthProvider::class.java).submitCode(code)
    }

    /**
     * Calls cancelVerification, which fails the pending request with a cancellation and closes the
     * screen.
     */
    fun cancel() {
        ServiceLocator.Instance.require(ITwoFactorAuthProvider::class.java).cancelVerification()
    }

    fun reset() {
        updateState(true)
        view?.updateView()
    }

    fun updateState(isInitialState: Boolean) {
        isLoading = !isInitialState
        // Submit is allowed only for a non-empty code while not loading; for example, code "42"
        // with isInitialState true gives true.
        submitEnabled = code.count() > 0 && !isLoading
        view?.updateView()
    }

    override fun setCode(txt: String) {
        code = txt
        updateState(true)
    }
}
