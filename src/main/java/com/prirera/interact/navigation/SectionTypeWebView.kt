/*
 * Opens a section link in a way that depends on its form. Links on the tenant's https host and
 * links starting with "/" are first resolved through IWebRouteService, then opened with the
 * section title, and onComplete runs after that. Any other url goes to WebLinksHandler.openUrl
 * unchanged, and onComplete is not run.
 */
package com.prirera.interact.navigation

import android.content.Context

import bolts.Task

import com.prirera.interact.ServiceLocator
import com.prirera.interact.helpers.WebLinksHandler
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.interfaces.IWebRouteService

class SectionTypeWebView(url: String, val stayOnWebView: Boolean = false) : SectionType(url)
{
    var onComplete: Runnable? = null

    override fun perform(context: Context) {
        // The prefix is rebuilt from tenantUrl on each call and compared case-insensitively, so
        // upper-case host letters still match.
        if (url.startsWith("https://" + tenantInfoService!!.tenantUrl, ignoreCase = true)) {
            webRouteService!!.resolveRouteWithOptions(url, false).onSuccess { task: Task<String?> ->
                WebLinksHandler.openUrlWithTitle(task.result!!, context, title)
                onComplete?.run()
            }
        } else if (url.startsWith("/")) {
            // Only relative paths reach here, because tenant links were handled above; the
            // continuation runs only if the route task succeeds.
            val routeTask = webRouteService!!.resolveRoute(url)!!

            routeTask.onSuccess { task: Task<String?> ->
                WebLinksHandler.openUrlWithTitle(task.result!!, context, title)
                onComplete?.run()
            }
        } else {
            // External links skip route resolution and never trigger onComplete.
            WebLinksHandler.openUrl(url, context)
        }
    }

    /**
     * Both services are looked up once, when the companion is initialised, and all instances share
     * them; a null result makes perform throw at its first !!.
     */
    companion object {
        private val webRouteService =
            ServiceLocator.Instance.getService(IWebRouteService::class.java)
        private val tenantInfoService =
            ServiceLocator.Instance.getService(ITenantInformationService::class.java)
    }
}
