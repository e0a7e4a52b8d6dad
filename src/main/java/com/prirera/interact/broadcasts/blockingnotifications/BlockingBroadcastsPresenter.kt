/*
 * Loads the user's broadcasts from the located broadcasts service and passes the first blocking
 * notification to the attached view. When there are none, it finishes the host activity instead.
 * selectedNotification keeps the chosen notification so that the dialog can check it against later
 * bus updates.
 */
package com.prirera.interact.broadcasts.blockingnotifications

import android.app.Activity
import bolts.Continuation
import com.prirera.interact.ServiceLocator
import com.prirera.interact.broadcasts.IBroadcastsService
import com.prirera.interact.broadcasts.blockingnotifications.model.BlockingNotifications
import com.prirera.interact.broadcasts.blockingnotifications.model.Broadcasts
import com.prirera.interact.mvp.BasePresenter

/**
 * Used to display a single Blocking broadcast notification
 */
class BlockingBroadcastsPresenter(val activity: Activity) : BasePresenter<BlockingBroadcastsViewImpl>() {

    var selectedNotification: BlockingNotifications? = null

    fun displayBroadcasts() {
        val task = ServiceLocator.Instance
            .require(IBroadcastsService::class.java)
            .getBroadcasts(false)
        // This runs only if the task succeeds. If view is null because nothing is attached, the
        // notification is still selected but not shown.
        task.onSuccess(Continuation<Broadcasts, Unit?> {
            val model = task.result
            if (model.blockingNotifications.size > 0) {
                selectedNotification = model.blockingNotifications[0]
                view?.showNotification(selectedNotification!!)
            } else {
                activity.finish()
            }
        })
        task.continueWith(Continuation<Broadcasts, Exception> { it.error })
    }
}
