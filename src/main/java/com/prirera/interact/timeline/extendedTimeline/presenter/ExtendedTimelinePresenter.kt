/*
 * Loads a widget's timeline in pages and shows it with day headings. PagingManager drives loading:
 * setWidget starts the first page, and fetchPage asks the Timeline model for each page, using the
 * date of the last loaded item as the point to continue from. display rebuilds the shared items
 * list, adds Today, Yesterday and Earlier headers and gives the adapter a copy. Item-change events
 * from the bus patch matching items and show the list again. The bus registration made at
 * construction lasts until unregister is called.
 */
package com.prirera.interact.timeline.extendedTimeline.presenter

import android.app.Activity
import android.content.res.Resources
import bolts.Task
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.events.TimelineItemChangedEvent
import com.prirera.interact.events.TimelineWidgetRefreshEvent
import com.prirera.interact.helpers.PagingManager
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.models.Timeline
import com.prirera.interact.models.TimelineItem
import com.prirera.interact.models.Widget
import com.prirera.interact.models.timeline.TimelineHeaderItem
import com.prirera.interact.models.timeline.TimelineStubItem
import com.prirera.interact.mvp.BaseTabPresenter
import com.prirera.interact.timeline.extendedTimeline.adapter.ExtendedTimelineAdapter
import com.prirera.interact.timeline.extendedTimeline.helpers.ListHelper
import com.prirera.interact.timeline.extendedTimeline.interfaces.IExtendedTimelinePresenter
import com.prirera.interact.timeline.extendedTimeline.interfaces.IExtendedTimelineView
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class ExtendedTimelinePresenter @JvmOverloads constructor (private val activity: Activity, private val sender: TimelineWidgetRefreshEvent.Sender, private val testDate: Date? = null) : BaseTabPresenter<IExtendedTimelineView>(), IExtendedTimelinePresenter, PagingManager.IPagingCallback<TimelineItem> {

    /**
     * The adapter is told whether this presenter serves the timeline tab, which is decided by the
     * sender.
     */
    private val adapter: ExtendedTimelineAdapter = ExtendedTimelineAdapter(activity, sender == TimelineWidgetRefreshEvent.Sender.TimelineTab)
    private val pageSize = 20
    private var isRefreshing = false
    private var widget: Widget? = null
    /**
     * A value of -1 means no page has loaded yet. While it is negative, the version check in
     * fetchPage never posts a refresh.
     */
    private var currentVersion: Int
    private val listHelper = ListHelper()
    /**
     * Holds the list as shown, headers included. display rebuilds it and onItemChanged patches it,
     * while fetchPage reads it with headers and stubs removed.
     */
    private val items /*MUTABLE*/= ArrayList<TimelineItem>()
    private val pagingManager = PagingManager(this, pageSize)

    init {
        val bus: Bus = ServiceLocator.Instance.require(Bus::class.java)
        // This registration lets onItemChanged receive events, and unregister must undo it.
        bus.register(this)
        currentVersion = -1
    }

    override fun attachView(view: IExtendedTimelineView) {
        super.attachView(view)
        view.setupList(adapter, pagingManager)
        adapter.setEndlessScroll(true)
    }

    fun setWidget(widget: Widget) {
        this.widget = widget
        // Requests need the widget id, so loading starts only once a widget is set.
        pagingManager.loadFirstPage()
    }

    override fun fetchPage(mgr: PagingManager<TimelineItem>, position: Int, limit: Int, version: Int) {

        // Without a widget, an empty page is reported, and the widget id check below then stops
        // before any request is made.
        if (widget == null) {
            mgr.onPageLoaded(mutableListOf<TimelineItem>(), position, -1, version)
        }

        var oldestItemDate: String? = null
        val filteredItems = items.filterItems()

        // position counts loaded items without headers or stubs. For example, at position 20 with
        // 20 such items, index 19 is read and its dateTimeOccurred is used. If fewer items are
        // known, the date stays null.
        if (filteredItems.size >= position && position > 0) {
            val lastItem = filteredItems[position - 1]
            oldestItemDate = lastItem?.dateTimeOccurred
        }

        // If we're past the first page, and we can't find when the last item in our list was posted, then something has gone wrong, so just display a load failed
        if (position > 0 && StringHelper.isBlank(oldestItemDate)) {
            mgr.onLoadFailed(position, version)
            return
        }

        val widgetId = widget?.id ?: return

        // Later pages pass the last item's date along with the limit, while the first page passes
        // only the limit.
        val task = if (!StringHelper.isBlank(oldestItemDate))
            Timeline().get(widgetId, limit.toString(), oldestItemDate!!)
        else
            Timeline().get(widgetId, limit.toString())

        task.continueWith { done: Task<Timeline> ->

            if (!done.isFaulted) {

                // While refreshing, a page version that differs from the known current version triggers a widget refresh
                if (this.isRefreshing && currentVersion >= 0 && version != currentVersion) {
                    ServiceLocator.Instance.require(Bus::class.java).post(TimelineWidgetRefreshEvent(sender))
                }

                // The version is stored after the check, so the check compares against the version
                // from the previous load.
                setCurrentVersion(version)

                // A missing result is treated as an empty page.
                val itemsGot = done.result.result?.getItems() ?: mutableListOf()
                mgr.onPageLoaded(itemsGot, position, -1, version)
            }
            else {
                // A failure stops the spinner here. On success, display stops it only when there
                // are items to show.
                view?.setIsRefreshing(false)
                mgr.onLoadFailed(position, version)
            }
        }
    }

    @Subscribe
    fun onItemChanged(event: TimelineItemChangedEvent) {

        val relevantItems = items.filter { it.id == event.item.id }
        if (relevantItems.isNotEmpty()) {

            // Every item with the event's id is replaced in place by the event's item.
            relevantItems.forEach { item -> items[items.indexOf(item)] = event.item }

            // Pass a copy, as display() clears the item list
            display(ArrayList(items));
        }

    }

    fun setCurrentVersion(version: Int) {
        this.currentVersion = version
    }

    fun getCurrentVersion():Int {
        return currentVersion
    }

    /**
     * Ends the bus registration made in init, after which onItemChanged gets no more events.
     */
    fun unregister() {
        val bus: Bus = ServiceLocator.Instance.require(Bus::class.java)
        bus.unregister(this)
    }

    override fun display(itemsD: List<TimelineItem?>) {

        // Old headers and stubs are dropped so they can be rebuilt. Null entries pass this filter
        // and become TimelineStubItem placeholders below.
        val filtered = itemsD.filterItems()
        items.clear()
        items.ensureCapacity(filtered.size)

        var count = 0
        filtered.forEach { items.add(count, if (it != null) it else TimelineStubItem()); count++ }

        // Heading positions are computed from the filtered list, and the headers are inserted into
        // items in this order: today, yesterday, earlier.
        insertHeadings(filtered, activity.resources)
        // The adapter gets its own list, so when display later clears items the adapter's list
        // stays the same.
        adapter.setItems(items.toMutableList())

        if (filtered.isNotEmpty()) {
            view?.setIsRefreshing(false)
        }
    }

    override fun refresh(pullToRefresh: Boolean) {
        if (widget != null) {
            // Only a pull to refresh sets the flag that lets fetchPage post a widget refresh event
            // when the version changes.
            this.isRefreshing = pullToRefresh
            pagingManager.refresh()
        }
    }

    /**
     * Removes generated header and stub rows so only loaded entries remain.
     */
    fun List<TimelineItem?>.filterItems(): List<TimelineItem?> {
        return filterNot { item -> item is TimelineHeaderItem || item is TimelineStubItem }
    }

    private fun insertHeadings(itemlist: List<TimelineItem?>, resources: Resources) {
        // When testDate is given, it replaces the current time as the reference date for the
        // headings.
        val now = testDate ?: Calendar.getInstance().time
        val headings = listHelper.computeHeadings(itemlist, now)
        // A negative index means the heading is not needed.
        if (headings.todayIndex >= 0) {
            items.add(headings.todayIndex, TimelineHeaderItem(resources.getString(R.string.heading_today)))
        }

        if (headings.yesterdayIndex >= 0) {
            items.add(headings.yesterdayIndex, TimelineHeaderItem(resources.getString(R.string.heading_yesterday)))
        }

        if (headings.earlierIndex >= 0) {
            items.add(headings.earlierIndex, TimelineHeaderItem(resources.getString(R.string.heading_before_yesterday)))
        }

    }

}
