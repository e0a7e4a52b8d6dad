/*
 * Fetches application links asynchronously; forceRefresh is false when omitted.
 */
package com.prirera.interact.interfaces

import bolts.Task
import com.prirera.interact.applinks.model.ApplicationLinks

interface IApplicationLinksService {
    fun fetchApplicationLinks(forceRefresh: Boolean = false): Task<ApplicationLinks>
}
