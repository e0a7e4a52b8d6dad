/*
 * Presents the login options screen from the current tenant's information. That information is
 * read once at construction into sign-in flags, a sorted SAML provider list, and link and branding
 * values that the view queries afterwards. Each user choice goes to the ILoginOptionsProvider from
 * ServiceLocator, which ends the pending login with a SAML id or with an exception for the chosen
 * alternative. Opening the link and moving the task to the background act on the activity passed
 * in.
 */
package com.prirera.interact.login.loginoptions

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.ILoginOptionsProvider
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.models.SamlCredentials
import com.prirera.interact.models.SamlInfo
import com.prirera.interact.mvp.BasePresenter
import java.util.Locale

class LoginOptionsPresenter(private val activity: Activity) : BasePresenter<ILoginOptionsView>(), ILoginOptionsPresenter {
    private val tenantFlag: Boolean
    private val samlProviders: List<SamlInfo>
    private val localLoginEnabled: Boolean
    private val emailAuthEnabled: Boolean
    private val smsAuthEnabled: Boolean
    private val loginLinkVisible: Boolean
    private val textColor: Int
    private val loginLogo: String
    private val loginLinkText: String
    private val loginLinkUrl: String
    private val loginProvider: ILoginOptionsProvider = ServiceLocator.Instance.require(ILoginOptionsProvider::class.java)

    override fun isSmsAuthEnabled(): Boolean {
        return smsAuthEnabled
    }

    override fun isEmailAuthEnabled(): Boolean {
        return emailAuthEnabled
    }

    override fun getLoginLinkText(): String {
        return loginLinkText
    }

    override fun openLoginLink() {
        // Needs both a non-blank URL and a non-blank text, so a blank URL is never parsed.
        if (!hasLoginLink()) {
            return
        }

        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(loginLinkUrl))
            activity.startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            // no app can open the link; ignore
        }
    }

    override fun getTextColor(): Int {
        return textColor
    }

    /**
     * position indexes the sorted list, which is the same order the view used to number its
     * buttons; a value outside 0 until getSamlProviderCount() throws IndexOutOfBoundsException.
     */
    override fun selectSamlProvider(position: Int) {
        ServiceLocator.Instance
            .require(ILoginOptionsProvider::class.java).handleSamlCredentials(SamlCredentials(samlProviders[position].id))
    }

    override fun getLoginLogo(): String {
        return loginLogo
    }

    private fun resolveDisplayName(info: SamlInfo?): String? {
        val originalDisplayName = info?.displayName
        // A name that is null, or made only of characters at or below a space, falls back to the
        // generic SSO label; for example "  " trims to empty and shows R.string.login_sso.
        if (originalDisplayName == null || originalDisplayName.trim { it <= ' ' }.isEmpty()) {
            return activity.getString(R.string.login_sso)
        }

        return originalDisplayName

    }

    override fun getSamlProviderName(position: Int): String? {
        return resolveDisplayName(samlProviders[position])
    }

    override fun hasLoginLink(): Boolean {
        return loginLinkVisible
    }

    override fun getOptionLabel(optionType: Int): String? {
        // Any value other than 1 gets the SMS label, so 2 and unknown types read the same.
        if(optionType == 1) {
            return activity.getString(R.string.sign_in_via_email)
        } else {
            return activity.getString(R.string.sign_in_via_sms)
        }
    }

    val isStandaloneTenant: Boolean
        get() = tenantFlag

    override fun getSamlProviderCount(): Int {
        return samlProviders.size
    }

    /**
     * With a configured tenant URL the task goes to the background. Otherwise the pending login
     * ends through selectChangeUrl.
     */
    fun handleBackPress() {
        val tenantService = ServiceLocator.Instance.require(ITenantInformationService::class.java)
        if (tenantService.isTenantConfigured) {
            activity.moveTaskToBack(true)
        } else {
            loginProvider?.selectChangeUrl()
        }
    }

    override fun selectLocalLogin() {
        loginProvider?.selectLocalLogin()
    }

    /**
     * Type 1 ends the pending login through selectMagicLinkEmail and type 2 through
     * selectMagicLinkSms. Other values do nothing.
     */
    override fun handleLoginOption(optionType: Int) {
        if(optionType == 1) {
            loginProvider?.selectMagicLinkEmail()
        } else if(optionType == 2){
            loginProvider?.selectMagicLinkSms()
        }
    }

    init {
        val tenantInfoService = ServiceLocator.Instance.require(ITenantInformationService::class.java)

        // Tenant information must be loaded before this presenter is built; a null tenantInfo
        // throws NullPointerException here.
        val tenantInfo = tenantInfoService.tenantInfo!!
        val providers = tenantInfo.visibleSamlProviders
        // Sorts case-insensitively by display name, with a null name treated as empty so unnamed
        // providers come first; for example "beta", null, "Alpha" become null, "Alpha", "beta".
        this.samlProviders = providers.sortedBy { it.displayName?.lowercase(Locale.getDefault()) ?: "" }
        emailAuthEnabled = tenantInfo.enableEmailAuthentication
        smsAuthEnabled = tenantInfo.enableSmsAuthentication

        // Reads the two flags through their getters, so this must follow their assignment above;
        // local login counts as enabled only when neither email nor SMS sign-in is.
        this.localLoginEnabled = !isEmailAuthEnabled() && !isSmsAuthEnabled()
        if (samlProviders.isEmpty()) {
            localLoginEnabled
        }

        this.tenantFlag = tenantInfoService.isTenantConfigured
        loginLinkText = tenantInfo.loginScreenLinkText ?: "";
        loginLinkUrl = tenantInfo.loginScreenLinkUrl ?: "";
        // The link shows only when both URL and text contain non-whitespace characters; missing
        // values already arrive here as empty strings.
        loginLinkVisible = (!loginLinkUrl.isNullOrBlank() && !loginLinkText.isNullOrBlank())
        // The color the view applies to its text labels is the tenant's background color.
        textColor = tenantInfo.tenantColors.backgroundColor
        // Empty when the tenant has no logo; the view compares against the empty string to decide
        // whether to load one.
        loginLogo = tenantInfo.loginLogo ?: ""
    }

    companion object
}
