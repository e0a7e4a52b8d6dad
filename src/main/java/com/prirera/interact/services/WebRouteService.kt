/*
 * Builds a tenant redirector link that carries the user's login token and an encoded return
 * address. resolveRouteWithOptions waits for the token and assembles the link from the tenant
 * host. It then completes its own task source, and failures and cancellations show a network alert
 * and are passed on to the returned task. encodeReturnUrl decides whether the target is kept as
 * given or joined to the tenant base.
 */
package com.prirera.interact.services

import bolts.Task
import bolts.TaskCompletionSource
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.IDialogService
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.interfaces.IWebRouteService
import com.prirera.interact.models.LoginToken
import java.net.URLEncoder

class WebRouteService : IWebRouteService
{
    private val tenantInformationService = ServiceLocator.Instance.require(ITenantInformationService::class.java)
    private val dialogService = ServiceLocator.Instance.require(IDialogService::class.java)
    override fun resolveRoute(url: String): Task<String>?
    {
        // Passes forceBase as true, so even an absolute address is appended to the tenant base.
        return resolveRouteWithOptions(url, true)
    }

    override fun resolveRouteWithOptions(url: String, forceBase: Boolean): Task<String>?
    {
        // Callers get this source's task, not the token chain. On success the link is set inside
        // onSuccessTask, so the later continueWith only has a fault or a cancellation to report.
        val tcs = TaskCompletionSource<String>()
        val tokenTask = LoginToken().get()
        tokenTask.onSuccessTask { task: Task<LoginToken> ->
            val token = URLEncoder.encode(task.result.token, "utf-8")
            val baseUrl = "https://" + tenantInformationService.getTenantUrl()
            val link = (baseUrl
                    + "/redirector"
                    + "?token=" + token) + "&returnUrl=" + encodeReturnUrl(url, forceBase, baseUrl)

            tcs.setResult(link)
            task
        }.continueWith { task: Task<LoginToken> ->
            if (task.isCancelled || task.isFaulted)
            {
                dialogService.showAlertDialog(R.string.network_error_title, R.string.network_error_message)
            }

            if (task.isFaulted)
            {
                tcs.setError(task.error)
            }
            else if (task.isCancelled)
            {
                tcs.setCancelled()
            }
        }

        return tcs.task
    }

    private fun encodeReturnUrl(url: String, forceBase: Boolean, baseUrl: String): String
    {
        return if ((url.startsWith("https://", true)
                || url.startsWith("http://", true)) && !forceBase)
        {
            URLEncoder.encode(url, "utf-8")
        }
        else
        {
            URLEncoder.encode(baseUrl + url, "utf-8")
        }
    }
}
