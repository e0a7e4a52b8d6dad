/*
 * Loads application links once and caches them, with a refresh flag to force a new request. The
 * first request's TaskCompletionSource is kept so that calls made while it is pending share the
 * same task instead of starting another request.
 */
package com.prirera.interact.services

import bolts.Continuation
import bolts.Task
import bolts.TaskCompletionSource
import com.prirera.interact.applinks.model.ApplicationLinks
import com.prirera.interact.applinks.model.ApplinksRequest
import com.prirera.interact.extensions.isTaskPending
import com.prirera.interact.interfaces.IApplicationLinksService

class ApplicationLinksService: IApplicationLinksService {

    var taskSource: TaskCompletionSource<ApplicationLinks>? = null
    var applicationLinks: ApplicationLinks? = null

    override fun fetchApplicationLinks(refresh: Boolean): Task<ApplicationLinks> {
        // Serves the cached links immediately unless a refresh is requested.
        if (applicationLinks != null && !refresh) {
            return Task.forResult(applicationLinks!!)
        } else {
            // Reuses the in-flight task so that overlapping callers get the same result.
            if (isTaskPending(taskSource)) return taskSource!!.task

            taskSource = TaskCompletionSource()

            ApplinksRequest().get().continueWith(Continuation { applinksResponseTask ->
                if (applinksResponseTask.isCancelled) {
                    taskSource!!.setCancelled()
                } else if (applinksResponseTask.isFaulted) {
                    // A failed request resolves callers with empty links but leaves the cache
                    // unset, so the next call sends the request again.
                    taskSource!!.setResult(ApplicationLinks.createEmpty())
                } else {
                    val applicationLinksResponse = applinksResponseTask.result
                    // Only a successful response updates the cache that later calls return.
                    applicationLinks = applicationLinksResponse.applicationLinks
                    taskSource!!.setResult(applicationLinks!!)
                }
            })

            return taskSource!!.task
        }
    }
}
