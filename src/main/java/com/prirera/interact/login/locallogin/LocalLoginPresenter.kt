package com.prirera.interact.login.locallogin

import androidx.appcompat.app.AppCompatActivity
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.interfaces.ILocalLoginProvider
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.models.EmailModelToPassIntoRetrofit
import com.prirera.interact.models.ForgotPassword
import com.prirera.interact.models.ForgotUsername
import com.prirera.interact.models.UserCredentials
import com.prirera.interact.mvp.BasePresenter

/**
 * A null localUser leaves the username empty.
 */
class LocalLoginPresenter(private val activity: AppCompatActivity, localUser: String?) : BasePresenter<ILocalLoginView>(), ILocalLoginPresenter {

    /**
     * The login button is only enabled if both the username and password fields
     * are not empty
     */
    private var isLoginEnabled = false

    /**
     * True while the soft keyboard is open; the view hides the logo then.
     */
    private var isKeyboardVisible = false

    /**
     * This is used for customizing elements of the ui with identifying tenant color choices.
     */
    private var accentColor: Int = 0

    /**
     * This is a url that leads to the tenant-specific logo image
     */
    private var loginLogo: String? = null

    /**
     * The username field
     */
    private var username = localUser ?: ""

    /**
     * The password field
     */
    private var password = ""

    /**
     * True after submitting until a field changes or the form is refreshed; the view then shows
     * progress and disables the fields and the login button.
     */
    private var isSubmitting = true

    /**
     * True if no SAML providers and no other username/password auth methods are available.
     */
    private var isNoLoginMethods = false

    /**
     * Taken from the tenant information service once the tenant info is loaded.
     */
    private var isTenantConfigured = false

    /**
     * Properties are set again here, then login state is forced so a pre-filled username with an
     * empty password stays disabled.
     */
    init {
        this.username = localUser ?: ""
        this.password = ""
        isSubmitting = true

        //  Check if the login button should be enabled at the start
        updateLoginState(true)

        //  Now request the tenant info
        val tic = ServiceLocator.Instance.require(ITenantInformationService::class.java)

        // Runs once the tenant fetch finishes; until then isNoLoginMethods and isTenantConfigured
        // stay false, so isLocalLoginOnly() is false.
        tic.fetchTenantInfo().onSuccess {
            val localAuthDisabled = !tic.getTenantInfo().enableEmailAuthentication && !tic.getTenantInfo().enableSmsAuthentication
            // Requires samlProviders to be non-null here, or !! throws.
            isNoLoginMethods = tic.getTenantInfo().samlProviders!!.isEmpty() && localAuthDisabled
            isTenantConfigured = tic.isTenantConfigured()
            isSubmitting = false
            //  Hide back button when nothing is shown here
            updateActionBar()
            //  And update the view
            view?.updateViewState()
            // accentColor takes the tenant background colour and keeps 0 when it is null; the
            // tenant accent colour goes to applyHeaderColor instead.
            if (tic.getTenantInfo()?.tenantColors?.backgroundColor != null) {
                accentColor = tic.getTenantInfo()?.tenantColors?.backgroundColor!!
            }
            val headerBg = tic.getTenantInfo()?.tenantColors?.accentColor
            applyHeaderColor(headerBg)

            //  Get the login logo
            if (tic.getTenantInfo().loginLogo != "")
                // An empty loginLogo keeps the previous value, null unless set.
                loginLogo = tic.getTenantInfo().loginLogo
        }
    }

    override fun isLoginEnabled(): Boolean {
        return isLoginEnabled
    }

    override fun getUsername(): String {
        return username
    }

    override fun isKeyboardVisible(): Boolean {
        return isKeyboardVisible
    }

    override fun isSubmitting(): Boolean {
        return isSubmitting
    }

    override fun getLoginLogo(): String? {
        return loginLogo
    }

    fun setLoginLogo(logo: String?) {
        loginLogo = logo
    }

    override fun getAccentColor(): Int {
        return accentColor
    }

    fun setAccentColor(color: Int) {
        accentColor = color
    }

    fun applyHeaderColor(headerBg: Int?) {
        //  Currently does nothing.
    }

    /**
     * True only when the tenant has no SAML providers and no email or SMS auth, yet
     * isTenantConfigured() returned true.
     */
    fun isLocalLoginOnly() = isNoLoginMethods && isTenantConfigured

    /**
     * With no login methods, a configured tenant sends the task to the back and an unconfigured
     * one calls selectChangeUrl; otherwise the login options are selected.
     */
    fun goBack() {
        val provider = ServiceLocator.Instance.require(ILocalLoginProvider::class.java)
        if (isNoLoginMethods) {
            if (isTenantConfigured) {
                val contextService = ServiceLocator.Instance.require(IContextService::class.java)
                val curr = contextService.currentActivity
                curr?.moveTaskToBack(true)
            } else {
                provider.selectChangeUrl()
            }
        }
        else
            provider.selectLoginOptions()
    }

    fun refresh() {
        updateLoginState(true)
        view?.updateViewState()
    }

    fun updateActionBar() {
        activity.supportActionBar?.setDisplayHomeAsUpEnabled(!isLocalLoginOnly())
    }

    override fun setKeyboardVisible(value: Boolean) {
        isKeyboardVisible = value
        view?.updateViewState()
    }

    override fun setPassword(text: String) {
        password = text
        //  Whenever the text type is changed, check to see if it is enabled.
        updateLoginState(true)
    }

    /**
     * Passing false sets isSubmitting, so login stays disabled after submitting until a field
     * changes.
     */
    override fun submitLogin() {
        //  Check the login state.
        updateLoginState(false)

        //  And then attach the credentials
        val provider = ServiceLocator.Instance.require(ILocalLoginProvider::class.java)
        provider.submitCredentials(UserCredentials(username, password))
    }

    override fun setUsername(text: String) {
        username = text
        //  Whenever the text type is changed, check to see if it is enabled.
        updateLoginState(true)
    }

    override fun sendRecovery(email: String, forUsername: Boolean) {
        // Blank or whitespace-only emails send no request.
        if (email.isNullOrBlank()) return
        if (forUsername)
            ForgotUsername(EmailModelToPassIntoRetrofit(email)).get()
        else
            ForgotPassword(EmailModelToPassIntoRetrofit(email)).get()
    }

    /**
     * Sets the login to enabled or disabled and then sends notification
     */
    fun updateLoginState(force: Boolean) {
        // force true clears isSubmitting, so a non-empty username and password enable login; force
        // false always disables it. Username "a" with password "" stays disabled either way.
        isSubmitting = !force
        isLoginEnabled = !username.isEmpty() && !password.isEmpty() && !isSubmitting
        view?.updateViewState()
    }
}
