/*
 * What a presenter asks of a view that shows blocking broadcasts.
 */
package com.prirera.interact.broadcasts.blockingnotifications

import com.prirera.interact.broadcasts.blockingnotifications.model.BlockingNotifications
import com.prirera.interact.mvp.MvpView

interface BlockingBroadcastsView : MvpView {
    fun showNotification(blockingNotifications: BlockingNotifications)
}
