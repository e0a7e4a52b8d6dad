/*
 * Drives the magic-link login screen by holding the typed email or phone number and the current
 * MagicLinkState. Every input change or request goes through setIdle, which recomputes isLoading
 * and isSubmitEnabled and then asks the view to refresh. submit sends either an email or an SMS
 * link request. When that call finishes, the presenter shows a success or network-error popup and
 * returns to idle. A denial reported by the provider forces the state to Failed, and
 * tryPerformLogin passes a stored token to the provider unless the user is already logged in.
 */
package com.prirera.interact.login.magiclinks

import android.util.Log
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.extensions.isNonEmptyRegexMatch
import com.prirera.interact.extensions.isEmailAddress
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.interfaces.IMagicLinksProvider
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.models.EmailMagicLink
import com.prirera.interact.models.EmailMagicLinkCall
import com.prirera.interact.models.SmsMagicLink
import com.prirera.interact.models.SmsMagicLinkCall
import com.prirera.interact.mvp.BasePresenter

class MagicLinksPresenter(state : MagicLinkState) : BasePresenter<IMagicLinksView>(), IMagicLinksPresenter {

    /**
     * Looked up once at construction and used for denial checks, for cancelling back to login
     * options and for handing over tokens.
     */
    private val magicLinksProvider = ServiceLocator.Instance.require(IMagicLinksProvider::class.java)

    override var primaryColor: Int = 0
    override var loginLogo: String = ""

    override var isLoading: Boolean = false
        private set

    /**
     * Read only after hasToken confirms it was assigned; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var token: String

    override var isKeyboardVisible : Boolean = false
        private set

    private var email : String

    private var phone : String

    override var isSubmitEnabled : Boolean = false
        private set


    /**
     * The constructor value is assigned directly, so the login-denied override in setState is not
     * applied to the initial state.
     */
    var state : MagicLinkState = state
        private set

    init {
        val tenantInfoService = ServiceLocator.Instance.require(ITenantInformationService::class.java)
        val tenantInfo = tenantInfoService.getTenantInfo()
        if (tenantInfo != null) {
            primaryColor = tenantInfo.tenantColors.backgroundColor
            loginLogo = tenantInfo.loginLogo ?: ""
        }

        setIdle(true)

        email = ""
        phone = ""

    }

    /**
     * Keeps only the digits and then drops leading zeros, e.g. "(0)20 7946-0958" becomes
     * "02079460958" and then "2079460958"; an input of only zeros or symbols yields "".
     */
    private fun normalizePhoneNumber(phone: String): String {
        val allDigits = phone.replace("\\D".toRegex(), "")
        return allDigits.trimStart('0')
    }

    private fun sendEmailLink() {
        val emailAuth = EmailMagicLink(email, magicLinkScheme)
        val emailMagicLinkCall = EmailMagicLinkCall(emailAuth).get()
        emailMagicLinkCall
                .onSuccess { view?.showPopup(R.string.email_on_its_way) }
                .continueWith({
                    if (emailMagicLinkCall.isCancelled || emailMagicLinkCall.isFaulted) {
                        //Handles unhappy path
                        view?.showPopup(R.string.network_error_message, R.string.network_error_title)
                    }

                    setIdle(true)
                })
    }

    private fun sendSmsLink() {

        val smsAuth = SmsMagicLink(phone, magicLinkScheme)
        val smsMagicLinkCall = SmsMagicLinkCall(smsAuth).get()
        smsMagicLinkCall
                .onSuccess { view?.showPopup(R.string.sms_on_its_way) }
                .continueWith({
                    if (smsMagicLinkCall.isCancelled || smsMagicLinkCall.isFaulted) {
                        view?.showPopup(R.string.network_error_message, R.string.network_error_title)
                    }
                    setIdle(true)
                })
    }

    /**
     * Does not call setIdle, so isSubmitEnabled and the view stay unchanged until the next setIdle
     * call.
     */
    fun setState(value : MagicLinkState) {

        state = when {
            // A denied login overrides whatever state is requested, forcing Failed.
            magicLinksProvider.isLoginDenied() -> MagicLinkState.Failed
            else -> value
        }
    }


    override fun setEmail(email: String) {
        this.email = email
        setIdle(true)
    }

    override fun setPhoneNumber(countryCode: String, phoneNumber: String) {
        val normalized = normalizePhoneNumber(phoneNumber)
        // With no digits left the phone is empty, so a country code alone cannot enable submit;
        // e.g. "+44" with "07700 900123" gives "+447700900123".
        this.phone = when {
             normalized.length == 0 -> ""
            else -> countryCode + normalized
        }
        setIdle(true)
    }

    /**
     * isSubmitEnabled is recomputed only in the Email and Sms states; any other state keeps the
     * previous value. While loading it is always false, even for a valid address.
     */
    fun setIdle(isIdle: Boolean) {
        isLoading = !isIdle

        if (state == MagicLinkState.Email) {
            isSubmitEnabled = if (!email.isEmailAddress() || isLoading) false else true
        } else if (state == MagicLinkState.Sms) {
            isSubmitEnabled = if (!phone.isNonEmptyRegexMatch() || isLoading) false else true
        }
        view?.refresh()
    }

    override fun onConnectivityChanged(isOnline: Boolean) {
        //Empty method since we have nothing to do when connectivity changes
    }

    override fun setKeyboardVisible(visible: Boolean) {
        isKeyboardVisible = visible
        view?.refresh()
    }

    override fun hasToken() = ::token.isInitialized

    /**
     * Ignored while a request is in flight, so the user cannot leave the screen mid-send.
     */
    override fun cancelLogin() {
        if (isLoading) {
            return
        }
        magicLinksProvider.selectLoginOptions()
    }


    /**
     * isSubmitEnabled is false while loading, so repeated taps send only one request.
     * setIdle(false) disables the button before the network call starts.
     */
    override fun submit() {

        if(!isSubmitEnabled) {
            return
        }
        setIdle(false)

        when (state) {
            MagicLinkState.Email -> {
                sendEmailLink()
            }
            MagicLinkState.Sms -> {
                sendSmsLink()
            }
            else -> {}
        }
    }

    /**
     * Re-applies Failed if the provider still reports a denial, then returns to idle.
     */
    override fun clearFailure() {
        if (magicLinksProvider.isLoginDenied()) {
            setState(MagicLinkState.Failed)
        }
        setIdle(true)
    }

    /**
     * If a token exists, the presenter stays in the loading state after handing it over until some
     * later call such as clearFailure or an input change sets idle again.
     */
    override fun tryPerformLogin() {
        val auth = ServiceLocator.Instance.require(IAuthenticationService::class.java)

        //We are already logged in we can kick out
        if (auth.isLoggedIn) {
            Log.d("MLPresenter", "tryPerformLogin - user is logged in")
            view?.onAlreadyLoggedIn()
            return
        }

        if (hasToken()) {
            //We have a token let's attempt to login via the provider
            setIdle(false)
            magicLinksProvider.handleMagicLink(token)
        }
    }

    companion object {
        /**
         * Sent with every email and SMS request.
         */
        private var magicLinkScheme = "examplemobileapp"
    }
}
