package com.prirera.interact.analytics

import com.prirera.analytics.NetworkConfiguration
import com.prirera.analytics.encoding.EncodedAnalytic
import com.prirera.analytics.interfaces.IAnalyticsNetworkConfig
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.interfaces.ITenantInformationService

/**
 * Points the analytics writer at the tenant's api domain. The configuration is read afresh for
 * every event, so it follows tenant changes and token refreshes; with no tenant info or no token
 * it is invalid and the event is dropped.
 */
class NetworkConfig : IAnalyticsNetworkConfig {

    override fun send(encoded: EncodedAnalytic) {
        // Nothing to do before the post; WriterDataLayer sends the encoded event.
    }

    override fun getConfiguration(): NetworkConfiguration {
        val tenantInfo = ServiceLocator.Instance.require(ITenantInformationService::class.java).getTenantInfo()
        val accessToken = ServiceLocator.Instance.require(IAuthenticationService::class.java).getAccessToken()
        if (tenantInfo == null || tenantInfo.apiDomain.isBlank()) {
            return NetworkConfiguration("", "", accessToken ?: "")
        }
        return NetworkConfiguration(
            "https://" + tenantInfo.apiDomain + ANALYTICS_PATH,
            tenantInfo.tenantGuid,
            accessToken ?: ""
        )
    }

    companion object {
        private const val ANALYTICS_PATH = "/api/analytics"
    }
}
