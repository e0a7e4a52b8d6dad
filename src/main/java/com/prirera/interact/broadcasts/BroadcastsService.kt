/*
 * Keeps in-memory lists of unread blocking and banner notifications, fills them from a network
 * abstraction and announces changes on the Otto bus. Each fetch result is filtered against the
 * user's read records and compared with the current lists; an event is posted only when a list
 * actually differs, or on the first fill after start or logout. A shared TaskCompletionSource lets
 * overlapping callers share one in-flight fetch, and each completed fetch reschedules the next one
 * while `scheduled` is set. Refreshing runs only while the app is in the foreground and the user
 * is logged in. Login loads the read records before the first fetch, and logout stops the timer
 * and clears all state.
 */
package com.prirera.interact.broadcasts

import android.app.Activity
import android.content.Intent

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner

import bolts.Task
import bolts.TaskCompletionSource

import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.BroadcastsAcknowledgeActivity
import com.prirera.interact.broadcasts.blockingnotifications.model.BannerNotifications
import com.prirera.interact.broadcasts.blockingnotifications.model.BaseNotification
import com.prirera.interact.broadcasts.blockingnotifications.model.BlockingNotifications
import com.prirera.interact.broadcasts.blockingnotifications.model.Broadcasts
import com.prirera.interact.broadcasts.events.BannerBroadcastsChangedEvent
import com.prirera.interact.broadcasts.events.BlockingBroadcastsChangedEvent
import com.prirera.interact.broadcasts.model.BroadcastAcknowledge
import com.prirera.interact.broadcasts.model.BroadcastReadRecord
import com.prirera.interact.events.LoginEvent
import com.prirera.interact.events.LogoutEvent
import com.prirera.interact.extensions.contentsMatchAnyOrder
import com.prirera.interact.helpers.HelperTask
import com.prirera.interact.helpers.ThreadHelper
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.interfaces.IDatabaseService
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Fetches and monitors broadcast notifications.
 */
class BroadcastsService(
        private var networkAbstraction: INetworkAbstraction?,
        private val refreshPeriodMs: Long) : IBroadcastsService, LifecycleObserver {

    /**
     * Used when the constructor receives no abstraction; it returns the task from
     * `Broadcasts().get()`.
     */
    inner class RealNetworkAbstraction() : INetworkAbstraction {
        override fun fetchBroadcasts(): Task<Broadcasts> {
            return Broadcasts().get()
        }
    }

    private val bus: Bus = ServiceLocator.Instance.require(Bus::class.java)
    /**
     * Replaced only when null or completed, so concurrent callers of fetchBroadcasts receive the
     * same pending task.
     */
    private var broadcastsTcs: TaskCompletionSource<Broadcasts>? = null
    /**
     * True before the first completed fetch and after logout; while true, getBroadcasts skips the
     * cache and a fetch appends to the lists instead of comparing them.
     */
    private var cacheDirty = true
    private var refreshTask: HelperTask? = null
    /**
     * Set between startRefreshing and stopRefreshing; the fetch completion handler only schedules
     * the next run while it is true.
     */
    private var scheduled: Boolean = false
    private var lastRefreshed: Date? = null
    private var blockingNotifications = ArrayList<BlockingNotifications>()
    private var bannerNotifications = ArrayList<BannerNotifications>()
    private var readRecords = ArrayList<BroadcastReadRecord>()

    /**
     * The handle is cleared first because this delayed run has already fired.
     */
    private val refreshRunnable = Runnable {
        refreshTask = null
        fetchBroadcasts()
    }

    /**
     * Default refresh period is 60 * 1000 = 60000 ms, or one minute.
     */
    constructor() : this(null, 60 * 1000L)

    init {
        // Register with the event bus
        bus.register(this)

        // Create real network abstraction
        if (networkAbstraction == null) {
            // Assigned here, in the constructor, so the `!!` in fetchBroadcasts cannot fail.
            networkAbstraction = RealNetworkAbstraction()
        }

        // Stop and start refreshing in response to the foreground state
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        stopRefreshing()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        startRefreshing()
    }

    @Subscribe
    fun onLoginEvent(ev: LoginEvent) {
        // Read records are loaded before refreshing starts, so the first fetch already filters out
        // broadcasts the user has read.
        readRecords = ServiceLocator.Instance.require(IDatabaseService::class.java).broadcastReadRecords
        startRefreshing()
    }

    @Subscribe
    fun onLogoutEvent(ev: LogoutEvent) {
        // The timer stops before state is cleared; resetting lastRefreshed and cacheDirty makes
        // the next startRefreshing fetch at once and post fresh events.
        stopRefreshing()
        bannerNotifications.clear()
        blockingNotifications.clear()
        readRecords.clear()
        lastRefreshed = null
        cacheDirty = true
    }

    private fun fetchBroadcasts(): Task<Broadcasts> {
        if (broadcastsTcs == null || broadcastsTcs!!.task.isCompleted) {
            broadcastsTcs = TaskCompletionSource()
            val task = networkAbstraction!!.fetchBroadcasts()
            // continueWith runs on success and on failure, so the shared task always gets a
            // result.
            task.continueWith {
                var broadcasts = task.result

                if (!task.isFaulted && broadcasts != null) {
                    // Whether there are any new banners
                    val hasNewBanners = hasChangedBanners(ArrayList(broadcasts.bannerNotifications))

                    // filter out the ones not required
                    broadcasts.bannerNotifications = filterUnreadBanners(broadcasts.bannerNotifications)
                    broadcasts.blockingNotifications = filterUnreadBlocking(broadcasts.blockingNotifications)

                    // If anything is dirty, just re-add everything as we have a new set of broadcasts
                    if (cacheDirty) {
                        blockingNotifications.addAll(broadcasts.blockingNotifications)
                        bannerNotifications.addAll(broadcasts.bannerNotifications)
                        bus.post(BlockingBroadcastsChangedEvent(broadcasts.blockingNotifications))
                        bus.post(BannerBroadcastsChangedEvent(broadcasts.bannerNotifications, hasNewBanners))
                    } else {
                        // Now process possible events (if our cache is not new)
                        if (hasDifferentNotifications(blockingNotifications as ArrayList<BaseNotification>,
                                        broadcasts.blockingNotifications as ArrayList<BaseNotification>)) {
                            blockingNotifications.clear()
                            blockingNotifications.addAll(broadcasts.blockingNotifications)
                            bus.post(BlockingBroadcastsChangedEvent(ArrayList(broadcasts.blockingNotifications)))
                        }
                        if (hasDifferentNotifications(bannerNotifications as ArrayList<BaseNotification>,
                                        broadcasts.bannerNotifications as ArrayList<BaseNotification>)) {
                            bannerNotifications.clear()
                            bannerNotifications.addAll(broadcasts.bannerNotifications)
                            bus.post(BannerBroadcastsChangedEvent(ArrayList(broadcasts.bannerNotifications), hasNewBanners))
                        }
                    }
                } else {
                    // On a fault or a null result, the task completes with the cached lists,
                    // filtered again.
                    broadcasts = getBroadcastsCached()
                }
                // lastRefreshed and cacheDirty are updated even after a failed fetch, so a failure
                // counts as a refresh for scheduling.
                broadcastsTcs?.setResult(broadcasts)
                lastRefreshed = Date()
                cacheDirty = false
                // This chains the periodic refresh; after stopRefreshing, scheduled is false and
                // the chain ends when the in-flight fetch completes.
                if (scheduled) {
                    refreshTask?.cancel(false)
                    refreshTask = ThreadHelper.runDelayed(refreshRunnable, refreshPeriodMs)
                }
            }
        }
        return broadcastsTcs!!.task
    }

    /**
     * The size check returns early before the order-insensitive content comparison.
     */
    private fun hasDifferentNotifications(first: ArrayList<BaseNotification>, second: ArrayList<BaseNotification>) : Boolean {
        // Handle lists of different size
        if (first.size != second.size) {
            return true
        }

        // Do a comparison ignoring the order of the list
        return !first.contentsMatchAnyOrder(second)
    }

    private fun secondsSinceRefresh(): Long {
        lastRefreshed?.let {
            // Return time since last refreshed in seconds
            val current = Date()
            // The conversion truncates: 90500 ms gives 90 seconds.
            return TimeUnit.SECONDS.convert(current.time - it.time, TimeUnit.MILLISECONDS)
        }
        // Just return a nice huge number so that an immediate refresh will take place
        return Long.MAX_VALUE
    }

    /**
     * A blocking broadcast is dropped if it requires acknowledgement and is acknowledged, or if a
     * blocking-type read record has its broadcastId.
     */
    private fun filterUnreadBlocking(array: ArrayList<BlockingNotifications>): ArrayList<BlockingNotifications> {
        val filteredArray = ArrayList<BlockingNotifications>()
        // Read records of type 1 belong to blocking broadcasts
        val blockingReadRecords = readRecords.filter {
            it.type == BroadcastReadRecord.typeBlocking
        }
        array.iterator().forEach { broadcast ->
            // If this the broadcast requires to be acknowledged and has been acknowledged
            // then filter it
            var filter = broadcast.requiresAcknowledgement &&
                    broadcast.acknowledged

            // Filter out this broadcast if we have a user read record for it
            filter = filter || blockingReadRecords.any { record ->
                record.id == broadcast.broadcastId
            }
            if (!filter) {
                filteredArray.add(broadcast)
            }
        }
        return filteredArray
    }

    /**
     * Same rule as filterUnreadBlocking but with banner-type records; the result is always a new
     * list, and the input list is left unchanged.
     */
    private fun filterUnreadBanners(array: ArrayList<BannerNotifications>): ArrayList<BannerNotifications> {
        val filteredArray = ArrayList<BannerNotifications>()
        // Read records of type 2 belong to banner broadcasts
        val bannerReadRecords = readRecords.filter {
            it.type == BroadcastReadRecord.typeBanner
        }
        array.iterator().forEach { broadcast ->
            // If this the broadcast requires to be acknowledged and has been acknowledged
            // then filter it
            var filter = broadcast.requiresAcknowledgement &&
                    broadcast.acknowledged

            // Filter out this broadcast if we have a user read record for it
            filter = filter || bannerReadRecords.any { record ->
                record.id == broadcast.broadcastId
            }
            if (!filter) {
                filteredArray.add(broadcast)
            }
        }
        // Sort by latest first
        if (filteredArray.size > 1) {
            // Orders by broadcastId descending: ids 3, 7, 5 become 7, 5, 3.
            filteredArray.sortWith(compareByDescending(BannerNotifications::broadcastId))
        }
        return filteredArray
    }

    /**
     * Builds a new Broadcasts from the in-memory lists, filtered again so that records read since
     * the last fetch are excluded.
     */
    private fun getBroadcastsCached(): Broadcasts {
        val broadcasts = Broadcasts()
        broadcasts.apply {
            // filter out the ones not required
            bannerNotifications = filterUnreadBanners(this@BroadcastsService.bannerNotifications)
            blockingNotifications = filterUnreadBlocking(this@BroadcastsService.blockingNotifications)
        }
        return broadcasts
    }

    /**
     * Merges the unread new banners with the current ones and groups them by `id`. An id that
     * occurs once and is not already in the current list counts as new. Example: current [1], new
     * unread [1, 2] gives groups 1 of size two and 2 of size one, so the result is true.
     */
    private fun hasChangedBanners(newBanners: ArrayList<BannerNotifications>): Boolean {
        // first filter out read broadcasts from the new set
        val unread = filterUnreadBanners(ArrayList(newBanners))
        unread.addAll(bannerNotifications)
        val grouped = unread.groupBy { it.id }

        // Keep only banners that are not already in the current list
        val filtered = grouped.filter {
            it.value.size == 1 && !bannerNotifications.contains(it.value[0])
        }

        val banners = ArrayList<BannerNotifications>()
        filtered.forEach {
            banners.addAll(it.value)
        }

        return banners.isNotEmpty()
    }

    /**
     * Does nothing when logged out or already scheduled. With a period of 60000 ms and a refresh
     * 45 s ago, the delay is (60 - 45) * 1000 = 15000 ms. With no previous refresh, Long.MAX_VALUE
     * forces an immediate fetch.
     */
    fun startRefreshing() {
        // Return if we are not authenticated
        if (!ServiceLocator.Instance.require(IAuthenticationService::class.java).isLoggedIn) {
            return
        }

        if (!scheduled) {
            scheduled = true
            val refreshSeconds = refreshPeriodMs / 1000
            val secondsSinceRefresh = secondsSinceRefresh()
            if (secondsSinceRefresh < refreshSeconds) {
                val refreshDelay = (refreshSeconds - secondsSinceRefresh) * 1000
                refreshTask = ThreadHelper.runDelayed(refreshRunnable, refreshDelay)
            } else {
                fetchBroadcasts()
            }
        }
    }

    /**
     * Clearing `scheduled` also keeps an in-flight fetch from scheduling another run when it
     * completes.
     */
    fun stopRefreshing() {
        refreshTask?.cancel(false)
        refreshTask = null
        scheduled = false
    }

    /**
     * Serves the filtered cache only when no refresh is asked for and a fetch has already
     * completed; otherwise it joins or starts the shared fetch.
     */
    override fun getBroadcasts(refresh: Boolean) : Task<Broadcasts> {
        if (!refresh && !cacheDirty) {
            return Task.forResult(getBroadcastsCached())
        }
        return fetchBroadcasts()
    }

    override fun markBlockingRead(id: Int) {
        markAsRead(id, false)
    }

    /**
     * Precondition: id must match a broadcastId in the current banner or blocking list, because
     * `[0]` throws on an empty match. The activity is started only if a current activity exists.
     */
    override fun showAcknowledge(id: Int, isBanner: Boolean) {
        // Activity context
        val contextService = ServiceLocator.Instance.require(IContextService::class.java)
        val context: Activity? = contextService.currentActivity

        // Intent
        val intent = Intent(context, BroadcastsAcknowledgeActivity::class.java)

        // Id extra
        intent.putExtra("extra.id", id)

        // Is Banner extra
        intent.putExtra("extra.isBanner", isBanner)

        // Either banner or blocking notification
        val broadcastNotification: BaseNotification = if (isBanner)
            bannerNotifications.filter { it.broadcastId == id }[0]
        else
            blockingNotifications.filter { it.broadcastId == id }[0]

        intent.putExtra("extra.requiresAck",
                broadcastNotification.requiresAcknowledgement)

        intent.putExtra("extra.allowDismiss",
                broadcastNotification.allowDismiss)

        context?.startActivity(intent)
    }

    override fun acknowledge(id: Int, isBanner: Boolean) {
        val acknowledge = BroadcastAcknowledge()
        // The broadcast is marked read only when the acknowledge request succeeds.
        acknowledge.get(id.toString()).onSuccess { task ->
            markAsRead(id, isBanner)
        }
    }

    /**
     * The lists hold only filtered, unread notifications, so a non-empty list means there is
     * something unread.
     */
    override fun hasUnread(banner: Boolean): Boolean {
        return if (banner)
            bannerNotifications.size > 0
        else
            blockingNotifications.size > 0
    }

    override fun markBannerRead(id: Int) {
        markAsRead(id, true)
    }

    /**
     * A second call for the same id and type returns early, so no duplicate record is stored.
     * Otherwise the record is saved to the database, added to memory, and the matching list is
     * filtered again and announced.
     */
    private fun markAsRead(id: Int, isBanner: Boolean) {
        // Get user read broadcast records (2 = banner, 1 = blocking)
        val broadcastType = if (isBanner) BroadcastReadRecord.typeBanner else BroadcastReadRecord.typeBlocking
        val userReadBroadcast = readRecords.filter {
            it.id == id && it.type == broadcastType
        }

        if (userReadBroadcast.isNotEmpty()) {
            return
        }

        // Create a read record
        val readRecord = BroadcastReadRecord(id, broadcastType)

        // Save to database
        ServiceLocator.Instance.require(IDatabaseService::class.java).addBroadcastReadRecord(readRecord)

        // Add to in-memory list
        readRecords.add(readRecord)

        // Update and fire unread events
        if (isBanner) {
            bannerNotifications = filterUnreadBanners(bannerNotifications)
            // The event carries a new filtered copy, not the service's own list.
            bus.post(BannerBroadcastsChangedEvent(filterUnreadBanners(bannerNotifications), false))
        } else {
            blockingNotifications = filterUnreadBlocking(blockingNotifications)
            bus.post(BlockingBroadcastsChangedEvent(filterUnreadBlocking(blockingNotifications)))
        }
    }
}
