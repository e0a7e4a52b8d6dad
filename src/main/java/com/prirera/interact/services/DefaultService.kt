/*
 * Reads values an administrator applies as managed app restrictions; here only the domain is read.
 * The RestrictionsManager is looked up once and then cached. A value is returned only when its key
 * is both declared in the app's manifest restrictions and present in the applied restrictions
 * bundle.
 */
package com.prirera.interact.services

import android.content.Context
import android.content.RestrictionsManager
import android.os.Bundle
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.interfaces.IDefaultService

class DefaultService : IDefaultService {
    private val context: Context = ServiceLocator.Instance.require(IContextService::class.java).context
    private var restrictionsManager: RestrictionsManager? = null

    private fun getApplicationRestrictions(): Bundle {
        return getRestrictionsManager().applicationRestrictions
    }

    /**
     * The system service is fetched on the first call, and later calls return the cached instance.
     */
    fun getRestrictionsManager(): RestrictionsManager {
        if (restrictionsManager == null) {
            restrictionsManager = context.getSystemService(Context.RESTRICTIONS_SERVICE) as RestrictionsManager
        }
        return restrictionsManager!!
    }

    override fun getDomain(): String? {
        return getRestrictionValue("domain")
    }

    private fun getRestrictionValue(key: String): String? {
        val restrictions = getRestrictionsManager().getManifestRestrictions(context.packageName)
        // If the manifest declares "domain" but no value has been applied, the containsKey check
        // fails and null is returned.
        if (restrictions != null) {
            // Check if we have a restriction based on the key string.
            val availableRestriction = restrictions
                    .filter { r -> r.key == key }

            // If we have one and the restriction actually shows up, use it.
            if (availableRestriction.isNotEmpty() && getApplicationRestrictions().containsKey(key)) {
                // The bundle is fetched again here rather than reused from the check above.
                return getApplicationRestrictions().getString(key)
            }
        }

        return null
    }
}
