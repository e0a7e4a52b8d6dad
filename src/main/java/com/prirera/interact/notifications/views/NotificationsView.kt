/*
 * Declares what a notifications screen offers its presenter: wiring adapter clicks, full and
 * single-item refresh, showing notification cells, pull-to-refresh and empty-state toggles, and
 * hooking up paging.
 */
package com.prirera.interact.notifications.views

import android.content.Context
import com.prirera.interact.helpers.PagingManager
import com.prirera.interact.mvp.MvpView
import com.prirera.interact.notifications.NotificationsAdapter
import com.prirera.interact.notifications.model.NotificationCellState
import com.prirera.interact.notifications.model.NotificationItem

interface NotificationsView : MvpView {
    fun setAdapterOnItemClickListener(notificationsAdapterClickListener: NotificationsAdapter.ClickListener)
    /**
     * Converts a position reported by the adapter into the index the presenter uses for its
     * notification data.
     */
    fun toDataPosition(adapterPosition: Int): Int
    fun refresh()
    fun refreshItem(position: Int)
    fun showNotifications(notifications: ArrayList<NotificationCellState>, context: Context)
    fun setIsRefreshing(refreshing: Boolean)
    fun setEmptyStateVisible(visible: Boolean)
    fun setPagingManager(pagingManger: PagingManager<NotificationItem>)
}
