/*
 * Runs the notifications tab: it pages notifications from the server through a PagingManager,
 * turns each loaded item into a cell state in one list that the view shows, and opens a web page
 * when a cell is tapped. showNotifications must run first, because it hands that list to the view,
 * registers this presenter for clicks and loads the first page. fetchPage reports each server
 * result back to the paging manager, and display then refills the same list object in place and
 * asks the view to redraw. The first page also syncs the app badge with the server's unread count.
 */
package com.prirera.interact.notifications.presenter

import android.content.Context
import android.view.View
import com.prirera.interact.ServiceLocator
import com.prirera.interact.broadcasts.IBroadcastsService
import com.prirera.interact.events.NotificationsUpdatedEvent
import com.prirera.interact.helpers.PagingManager
import com.prirera.interact.interfaces.IAppBadgeService
import com.prirera.interact.interfaces.IDatabaseService
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.models.NotificationCount
import com.prirera.interact.models.notifications.MarkAllAsRead
import com.prirera.interact.models.notifications.MarkAsRead
import com.prirera.interact.mvp.BaseTabPresenter
import com.prirera.interact.mvp.IBaseTabPresenter
import com.prirera.interact.navigation.SectionTypeWebView
import com.prirera.interact.notifications.NotificationsAdapter
import com.prirera.interact.notifications.model.NotificationCellState
import com.prirera.interact.notifications.model.NotificationItem
import com.prirera.interact.notifications.views.NotificationsView
import com.squareup.otto.Bus

class NotificationsPresenter( private val context: Context) :
        BaseTabPresenter<NotificationsView>(), PagingManager.IPagingCallback<NotificationItem>, IBaseTabPresenter, NotificationsAdapter.ClickListener {

    private val pageSize: Int = 50
    /**
     * Marks an unread entry as read on the server, lowers the badge by one and updates the local
     * copy so the redrawn row shows it read, then opens the entry's link.
     */
    override fun onItemClick(clickedAdapterPosition: Int, view: View?) {
        this.view?.let { view ->
            val position = view.toDataPosition(clickedAdapterPosition)
            val clickedEntry = notificationList.get(position)
            // isRead is nullable, so a null value skips the mark-as-read step just like true does.
            if (clickedEntry.isRead == false){
                MarkAsRead().get(clickedEntry.notificationId!!)
                ServiceLocator.Instance.require(IAppBadgeService::class.java).decrementBadge()
                clickedEntry.isRead = true
            }
            view.refreshItem(clickedAdapterPosition)
            val url = if(clickedEntry.webLink!!.isNotEmpty()) clickedEntry.webLink else "https://${ServiceLocator.Instance.require(ITenantInformationService::class.java).getTenantUrl()}"
            SectionTypeWebView(url, true).perform(context)
        }
    }

    fun getPageSize(): Int {
        return pageSize
    }

    /**
     * Set by display when the page holds at least one non-null item.
     */
    private var hasNewItems = false
    private var notificationList = ArrayList<NotificationCellState>()

    fun showNotifications(){
        view?.let { view ->
            view.showNotifications(notificationList, context)
        }
        view?.setAdapterOnItemClickListener(this)
        setupPaging()
    }

    fun clearAll(){
        // The list is reloaded once the server has marked everything read.
        MarkAllAsRead().get().continueWith { pagingManager.refresh() }
    }

    /**
     * Properties initialize top to bottom, so pageSize is already 50 here; moving this above
     * pageSize would pass 0.
     */
    private var pagingManager: PagingManager<NotificationItem> = PagingManager(this, pageSize)

    private fun setupPaging(){
        view?.setPagingManager(pagingManager)

        pagingManager.loadFirstPage()
    }

    fun  refreshPaging(){
        pagingManager.refresh()
    }

    fun updateEmptyState() {
        // The empty state needs both no notifications and no unread broadcasts.
        view?.setEmptyStateVisible(notificationList.isEmpty() && !ServiceLocator.Instance.require(IBroadcastsService::class.java).hasUnread(true))
    }

    override fun fetchPage(mgr: PagingManager<NotificationItem>, offset: Int, limit: Int, version: Int) {
            // The API pages by offset, so the offset is sent as it is, e.g. 100 with limit 50.
            // Both values are sent as strings.
            val notificationsTask = NotificationItem().get(offset.toString(), limit.toString())
            notificationsTask.continueWith { task ->
                if (task.isFaulted || task.isCancelled) {
                    // On failure or cancellation the paging manager is told which page failed, and
                    // the pull-to-refresh spinner is stopped.
                    mgr.onLoadFailed(offset, version)
                    view?.setIsRefreshing(false)
                } else {
                    val result: List<NotificationItem> = notificationsTask.result
                    mgr.onPageLoaded(result, offset, -1, version)
                    // The badge is only resynced on a load from the start, such as the first page
                    // or a refresh.
                    if(offset == 0) {
                        NotificationCount().get().onSuccess {countTask ->
                            countTask?.result?.unreadCount?.let { unreadCount ->
                                ServiceLocator.Instance.require(IAppBadgeService::class.java).setBadgeCount(unreadCount)
                            }
                        }
                    }
                    // Read before setLastSyncDate below overwrites it, so the comparison uses the
                    // previous value.
                    val lastAppOpeningDate = ServiceLocator.Instance.require(IDatabaseService::class.java).getLastSyncDate()
                    // Store the newest notification date and announce it when it is newer than the stored one
                    notificationsTask.result?.let { taskResult ->
                        if (taskResult.isNotEmpty()) {
                            // The first item of the page is taken as the newest.
                            taskResult.get(0).date?.also {
                                ServiceLocator.Instance.require(IDatabaseService::class.java).setLastSyncDate(it)
                                // With no stored date yet, the date is stored but no event is
                                // posted.
                                if (lastAppOpeningDate != null && it.after(lastAppOpeningDate)) {
                                    ServiceLocator.Instance.require(Bus::class.java).post(NotificationsUpdatedEvent())
                                }
                            }
                        }
                    }
                }
            }


    }

    /**
     * Called back with every item loaded so far; null entries become empty placeholder cells.
     */
    override fun display(items: List<NotificationItem?>)  {
            hasNewItems = false
            notificationList.clear()
            for (i in 0 until items.size) {
                notificationList.add(items.get(i).let {
                    if (it == null) {
                        NotificationCellState()
                    } else {
                        hasNewItems = true
                        it.let { item ->
                            NotificationCellState(item.id, item.initiatorName, item.text, item.date, item.title, item.summary, item.avatarId, item.type, item.webLink, item.isRead)
                        }
                    }
                })
            }
            updateEmptyState()
            view?.refresh()
            // The spinner stops and the tab counts as loaded only when a real item arrived or
            // nothing came back; a list of only nulls leaves the spinner running.
            if (hasNewItems || items.isEmpty()) {
                view?.setIsRefreshing(false)
                if (isTabLoaded()) {
                    notifyTabLoaded()
                }
            }
    }
}
