/*
 * Holds the tenant URL form state and turns a submit into a saved tenant URL. Each state change
 * calls the view's updateState so the view re-reads the flags. A submit whose text passes the
 * short-code check is first looked up and replaced by the returned domain. Any other text goes
 * straight to the tenant URL provider. A failed lookup resets the form for another try and asks
 * the provider to show an error.
 */
package com.prirera.interact.login.tenantUrl

import android.content.Context
import com.prirera.interact.ServiceLocator
import com.prirera.interact.helpers.ThreadHelper
import com.prirera.interact.interfaces.INumericShortCodeService
import com.prirera.interact.interfaces.ISecureTokenService
import com.prirera.interact.interfaces.ITenantUrlProvider
import com.prirera.interact.mvp.BasePresenter

class TenantUrlPresenter(context: Context): BasePresenter<ITenantUrlView>(), ITenantUrlPresenter {
    // Fields
    override var url: String = ""
    override var isValid: Boolean = false
    override var isLoading: Boolean = false
    override var isFocused: Boolean = false
        private set

    // Properties
    val tenantUrl: String get() = url

    init {
        // Prefills the form from the stored default, and a missing value becomes an empty string.
        url = ServiceLocator.Instance.require(ISecureTokenService::class.java)["tenantUrlDefault"] ?: ""
    }

    private fun resolveShortCode(shortCode: String) {
        ServiceLocator.Instance.require(INumericShortCodeService::class.java)
            .lookupShortCode(shortCode)
            .continueWith { it.result!!.found.also { found ->
                if (found) {
                    url = it.result!!.domain
                }
            } }
            .continueWith {
                val tenantUrlProvider = ServiceLocator.Instance.require(ITenantUrlProvider::class.java)
                if (it.result) {
                    tenantUrlProvider.saveTenantUrl(tenantUrl)
                    return@continueWith
                }

                // The failure path updates the view and shows a dialog, so it is posted to the
                // main thread.
                ThreadHelper.runOnMainThread {
                    onUrlFailed()
                    tenantUrlProvider.showError()
                }
            }
    }

    override fun setFocused(focused: Boolean) {
        isFocused = focused
        view?.updateState()
    }

    override fun submit() {
        // Clearing isValid disables both the Next button and the keyboard submit, so a second
        // submit cannot start while this one runs.
        isLoading = true
        isValid = false
        view?.updateState()


        val shortCodeService = ServiceLocator.Instance.require(INumericShortCodeService::class.java)
        if (shortCodeService.isValidShortCode(url)) {
            resolveShortCode(url)
            return
        }

        ServiceLocator.Instance.require(ITenantUrlProvider::class.java).saveTenantUrl(url)
    }

    override fun onUrlTextChanged(url: String) {
        this.url = url
        this.isValid = this.url.isNotEmpty()
        view?.updateState()
    }

    fun onUrlFailed() {
        // Sets isValid back to true so the same text can be submitted again.
        this.isValid = true
        this.isLoading = false
        view?.updateState()
    }
}
