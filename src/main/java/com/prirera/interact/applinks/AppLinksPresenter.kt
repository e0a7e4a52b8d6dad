/*
 * Fetches the application links when a view attaches, keeps the last successful result and pushes
 * its link list to the view. Link taps forwarded from the view become navigation to the link's
 * URL.
 */
package com.prirera.interact.applinks

import android.content.ActivityNotFoundException
import android.content.Context
import bolts.Task
import com.prirera.interact.ServiceLocator
import com.prirera.interact.applinks.model.ApplicationLink
import com.prirera.interact.applinks.model.ApplicationLinks
import com.prirera.interact.helpers.EventHandler
import com.prirera.interact.interfaces.IApplicationLinksService
import com.prirera.interact.mvp.BasePresenter

class AppLinksPresenter(private val context: Context) : BasePresenter<AppLinksViewImpl>(), IAppLinksPresenter {
    var applicationLinks: ApplicationLinks? = null

    private fun loadLinks(mustRefresh: Boolean) {
        val applicationLinksTask: Task<ApplicationLinks> = ServiceLocator.Instance.require(IApplicationLinksService::class.java).fetchApplicationLinks(mustRefresh)
        // continueWith runs whether the task succeeded, failed or was cancelled. On failure the
        // earlier links are kept and the view is still refreshed, with an empty list if nothing
        // has loaded yet.
        applicationLinksTask.continueWith { task ->
            if (!task.isFaulted && !task.isCancelled) {
                applicationLinks = task.result
            }
            updateView()
        }

    }

    private fun updateView() {
        view?.setContents(applicationLinks?.applicationLinks ?: ArrayList())
    }

    override fun attachView(view: AppLinksViewImpl) {
        super.attachView(view)
        this.loadLinks(false)
    }

    fun openLink(link: ApplicationLink) {
        // A link without a URL does nothing. If no activity can open the URL,
        // ActivityNotFoundException is caught and the tap is ignored.
        link.url?.let {
            try {
                EventHandler.navigateToUrl(it, context, link.title)
            } catch (e: ActivityNotFoundException) {
            }
        }
    }
}
