/*
 * Holds the tenant configuration returned by the tenant-info endpoint, which Gson fills from the
 * serialized names and which is fetched without authentication or a tenant GUID. After loading,
 * normalise adjusts the raw fields against app resources and the tenant-information service. It
 * also turns the colour strings into ints in tenantColors, which is built once per instance and
 * updated in place.
 */
package com.prirera.interact.models

import android.graphics.Color
import androidx.core.content.ContextCompat
import com.google.gson.annotations.SerializedName
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.interfaces.ITenantInformationService
import retrofit2.Call

@Suppress("unused")
class TenantInfo : Requestable<TenantInfo>() {

    @SerializedName("ApiDomain")
    @JvmField
    var apiDomain: String = ""

    @SerializedName("TenantGuid")
    @JvmField
    var tenantGuid: String = ""

    @SerializedName("Name")
    @JvmField
    var name: String = ""

    @SerializedName("AutoLogin")
    @JvmField
    var autoLogin: Boolean = false

    @SerializedName("LoginScreenLinkText")
    @JvmField
    var loginScreenLinkText: String? = ""

    @SerializedName("LoginScreenLinkUrl")
    @JvmField
    var loginScreenLinkUrl: String? = ""

    @SerializedName("DefaultTitleColor")
    @JvmField
    var defaultTitleColor: String? = ""

    @SerializedName("LoginTitleColor")
    @JvmField
    var loginTitleColor: String? = ""

    @SerializedName("LoginTextColor")
    @JvmField
    var loginTextColor: String? = ""

    @SerializedName("HighlightColor")
    @JvmField
    var highlightColor: String? = ""

    @SerializedName("MenuBackgroundColor")
    @JvmField
    var menuBackgroundColor: String? = ""

    /**
     * Only normalise writes it. Each colour keeps its TenantColors default when its string is null
     * or empty, and accent and secondary also keep theirs when no context service is registered.
     */
    val tenantColors = TenantColors()

    @SerializedName("LoginLogo")
    @JvmField
    var loginLogo: String? = ""

    @SerializedName("AppLogo")
    @JvmField
    var appLogo: String? = ""

    @SerializedName("SamlProviders")
    @JvmField
    var samlProviders: List<SamlInfo>? = null

    @SerializedName("EnableSmsAuthentication")
    @JvmField
    var enableSmsAuthentication: Boolean = false

    @SerializedName("EnableEmailAuthentication")
    @JvmField
    var enableEmailAuthentication: Boolean = false

    override val requiresAuthentication: Boolean = false

    override val requiredTenantGuid: Boolean = false

    override fun getCall(api: INetworkApi, vararg params: String): Call<TenantInfo> {
        return api.tenantInfo
    }

    /**
     * Uses samlProviders with !!, so normalise must have run first; it swaps a null list for an
     * empty one.
     */
    val visibleSamlProviders: List<SamlInfo>
        get() = samlProviders!!.filter { it.showOnLoginPage }.toList()

    override fun normalise() {
        val contextService = ServiceLocator.Instance.getService(IContextService::class.java)

        // With no context service registered, the login options are treated as skipped, so every
        // SAML provider is dropped.
        val skipLoginOptions = contextService == null || contextService.context.resources.getBoolean(R.bool.skip_login_options)

        // Because the list is replaced rather than kept, visibleSamlProviders is empty whenever
        // options are skipped, even if the server sent providers.
        if (samlProviders == null || skipLoginOptions) {
            samlProviders = ArrayList()
        }

        // A tenant URL entered with the /local-login path never auto-logins, whatever the server
        // sends.
        if (ServiceLocator.Instance.require(ITenantInformationService::class.java).isLocalLoginPath) {
            autoLogin = false
        }

        // Only a null or empty string skips parsing. Any other value goes to Color.parseColor, which
        // throws IllegalArgumentException for a malformed colour.
        if (!defaultTitleColor.isNullOrEmpty())
            tenantColors.textColor = Color.parseColor(defaultTitleColor)

        if (!loginTitleColor.isNullOrEmpty())
            tenantColors.unusedColour = Color.parseColor(loginTitleColor)

        if (!loginTextColor.isNullOrEmpty())
            tenantColors.backgroundColor = Color.parseColor(loginTextColor)

        if (!highlightColor.isNullOrEmpty()) {
            tenantColors.accentColor = Color.parseColor(highlightColor)
        } else if (contextService != null) {
            // Without a highlight string, the accent comes from the app's colorAccent resource,
            // which needs a context.
            tenantColors.accentColor = ContextCompat.getColor(contextService.context, R.color.colorAccent)
        }

        if (!menuBackgroundColor.isNullOrEmpty()) {
            // Prefix the colour with a low alpha value
            menuBackgroundColor = menuBackgroundColor?.replace("#", "#0d", true)
            tenantColors.secondaryColor = Color.parseColor(menuBackgroundColor)
        } else if (contextService != null) {
            tenantColors.secondaryColor = ContextCompat.getColor(contextService.context, R.color.top_menu_subitem_bg)
        }
    }
}
