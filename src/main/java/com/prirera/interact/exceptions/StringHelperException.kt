/*
 * Exception whose message gets the current tenant URL appended, looked up through the
 * ServiceLocator while the exception is being constructed.
 */
package com.prirera.interact.exceptions

import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.ITenantInformationService

/**
 * Exception whose message is suffixed with the current tenant.
 */
class StringHelperException(message : String, cause : Throwable)
    : Exception(appendTenant(message), cause) {

    companion object {
        private fun appendTenant(s: String): String {
            // Example: the message "Parse failed" becomes "Parse failed ### For tenant: " followed
            // by the tenant URL.
            return s + " ### For tenant: " + ServiceLocator.Instance
                    .require(ITenantInformationService::class.java).tenantUrl
        }
    }
}
