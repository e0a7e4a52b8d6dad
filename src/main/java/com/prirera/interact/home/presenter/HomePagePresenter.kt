/*
 * Manages the home page's widget list for its view. On attach it fetches widgets from the widget
 * service, puts a mandatory-reads widget first if none came back, applies the tenant text colour,
 * and stores the results in the shared `widgets` list. It waits for the item counts of the first
 * two widgets together, then loads the rest one by one. Each count goes through onCountLoaded,
 * which compares completedCount with widgets.size to decide when loading is done. Event handlers
 * edit items in place inside widgets that are already loaded.
 */
package com.prirera.interact.home.presenter

import android.content.res.Configuration

import bolts.Task

import com.prirera.interact.ServiceLocator
import com.prirera.interact.broadcasts.IBroadcastsService
import com.prirera.interact.enums.WidgetLayoutType
import com.prirera.interact.enums.WidgetType
import com.prirera.interact.events.BlogPostItemChangedEvent
import com.prirera.interact.events.TimelineItemChangedEvent
import com.prirera.interact.events.TimelineItemDeletedEvent
import com.prirera.interact.extensions.widgetType
import com.prirera.interact.home.interfaces.IHomePagePresenter
import com.prirera.interact.home.interfaces.IHomePageView
import com.prirera.interact.home.model.WidgetEx
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.interfaces.IWidgetService
import com.prirera.interact.models.ContentItem
import com.prirera.interact.models.TimelineItem
import com.prirera.interact.models.Widget
import com.prirera.interact.mvp.BaseTabPresenter

import java.util.ArrayList
import java.util.Locale

class HomePagePresenter : BaseTabPresenter<IHomePageView>(), IHomePagePresenter {

    override fun attachView(view: IHomePageView) {

        super.attachView(view)

        // Broadcasts stay hidden until onCountLoaded has counted every widget.
        view.setBroadcastsVisibility(false)

        // The list is empty on first attach, so appending is enough and no merging is needed.
        loadWidgets(true)


    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        view?.applyConfiguration(newConfig)
    }

    private fun hasMandatoryReads(widgets: List<Widget>): Boolean {

        for (widget in widgets) {
            // The type is lowercased with the English locale, so "MandatoryReads" matches the
            // mandatoryreads constant whatever the device locale is.
            if (WidgetType.mandatoryreads == WidgetType.valueOf(widget.type.toLowerCase(Locale.ENGLISH))) {
                return true
            }
        }

        return false
    }

    private fun addWidgets(newWidgets: List<Widget>) {
        for (widget in newWidgets) {
            widgets.add(widgetService.toWidgetEx(widget))
        }
    }


    /**
     * Rebuilds the list in the new order and reuses the first old WidgetEx that
     * Widget.isSameWidget matches, so its loaded items survive. For example, old [A, B] and new
     * [B, C] give [old B, new C].
     */
    private fun updateWidgets(newWidgets: List<Widget>) {

        // The copy is needed because the clear below would otherwise empty the list being
        // searched.
        val oldWidgets = ArrayList(widgets)

        widgets.clear()

        newWidgets.forEach { widget ->

            val outs = ArrayList<WidgetEx>()
            oldWidgets.forEach {
                if (Widget.isSameWidget(it, widget)) {
                    outs.add(it)
                }
            }
            // reuse the already loaded widget when the same widget comes back
            val existingWidget = outs.firstOrNull()
            if (existingWidget != null) {
                widgets.add(existingWidget)
            } else {
                widgets.add(widgetService.toWidgetEx(widget))
            }

        }
    }

    private fun loadWidgets(append: Boolean) {

        // loaded only becomes true once every count has arrived, so the indicator shows on each
        // load until the first full load finishes.
        if (!loaded) {
            view?.setActivityIndicatorVisible(true, true)
        }

        val countTasks = ArrayList<Task<Int>>()

        widgetService.widgets.onSuccessTask {
            val newWidgets = it.result
            if (!hasMandatoryReads(newWidgets)) {
                val mandatoryReadsWidget = Widget()
                mandatoryReadsWidget.type = WidgetType.mandatoryreads.toString()
                mandatoryReadsWidget.layout = WidgetLayoutType.horizontalScroll.toString()
                // Putting it at index 0 keeps it among the two widgets whose counts are awaited
                // first.
                newWidgets.add(0, mandatoryReadsWidget)
            }

            val tenant = tenantService.tenantInfo
            tenant?.let {
                // Each widget's title colour is set to the tenant's text colour; nothing changes
                // when no tenant info is available.
                newWidgets.forEach { it.textColor = tenant.tenantColors.textColor }
            }

            if (append) {
                addWidgets(newWidgets)
            } else {
                updateWidgets(newWidgets)
            }

            val mobileSettTask = widgetService.mobileSettings
            mobileSettTask.onSuccess {
                ServiceLocator.Instance.require(IAnalyticsService::class.java).trackHomepageLoaded(it.result.homePageId.toString())
            }

            // the first two widgets are loaded before the rest
            val item = widgets[0]

            countTasks.add(item.populateItems())
            if (widgets.size > 1) {
                countTasks.add(widgets[1].populateItems())
            }

            // This task decides which branch below runs; if either count task fails, it is
            // faulted.
            Task.whenAll(countTasks)

        }.continueWithTask<Any> {

            if (it.isCancelled) {

                // A cancelled load is retried in the same append mode.
                loadWidgets(append)

            } else if (it.isFaulted) {

                // On failure, the "no widgets" state shows only if no earlier count was above
                // zero.
                if (!hasWidgets) {
                    view?.setNoWidgetsVisible(true)
                }

                view?.setActivityIndicatorVisible(false)

            } else {

                // These tasks have already finished; whenAllResult just collects their counts in
                // order.
                Task.whenAllResult(countTasks)
                        .continueWithTask({
                            handleCounts(it)
                        }).continueWith {
                    fetchRemainingCounts()
                }
            }

            null
        }

    }

    /**
     * Returns null so it can serve as the result of the continueWith that calls it.
     */
    private fun fetchRemainingCounts(): Any? {

        // Starts at 2 because handleCounts already handled the first two. The rest report their
        // counts in whatever order they finish.
        for (i in 2 until widgets.size) {
            val item = widgets[i]
            val task = item.populateItems()
            task.continueWith {
                onCountLoaded(it.result)
            }
        }

        return null
    }


    private var hasWidgets: Boolean = false
    private var loaded = false


    fun reloadWidgets() {

        // Resetting lets the next load count to widgets.size again.
        completedCount = 0

        view?.setNoWidgetsVisible(false)

        if (!loaded) {
            view?.hideLoading()
        }

        widgetService.refreshWidgets()

        loadWidgets(false)
    }

    private var completedCount: Int = 0


    private fun onCountLoaded(count: Int?) {

        // With 5 widgets, the fifth call sets loadComplete. hasWidgets stays true once any count
        // is above zero.
        completedCount++

        val loadComplete = completedCount == widgets.size

        hasWidgets = (count!! > 0) or hasWidgets

        if (loadComplete) {

            loaded = true

            // The view is updated only on the call that completes the count.
            if(showProgress) view?.setActivityIndicatorVisible(false)

            view?.setBroadcastsVisibility(true)

            if (!hasWidgets) {
                view?.setNoWidgetsVisible(true)
            }

            view?.showWidgets()
            view?.hideLoading()
        }
    }

    override fun getWidgets(): List<WidgetEx> {
        return widgets
    }


    /**
     * Counts the first two results in the same order as countTasks. It returns a finished task so
     * the chain continues on to fetchRemainingCounts.
     */
    private fun handleCounts(counts: Task<List<Int>>): Task<Int> {

        onCountLoaded(counts.result[0])

        if (widgets.size > 1) {
            onCountLoaded(counts.result[1])
        }

        return Task.forResult(0)
    }


    //region widget refreshing


    fun refreshWidget(widgetType: WidgetType) {

        // Reloads each matching widget with populateItems(false) and redraws it in the view only
        // on success.
        val matchedWidgets = widgets.filter { it.widgetType() == widgetType }

        matchedWidgets.forEach { widget ->
            widget.populateItems(false).onSuccess {
                view?.updateWidget(widget)
            }.continueWith { }
        }

    }


    fun onTimelineItemChanged(e: TimelineItemChangedEvent) {

        // Replaces the changed item in the list held by itemsLiveData; the value is changed in
        // place, not re-set.
        val timelineWidgets = widgets.filter { it.widgetType() == WidgetType.mobile_timeline }

        timelineWidgets.forEach { widget ->
            val index = widget.indexOfItem(e.item.id)

            if (index >= 0) {
                val list = widget.itemsLiveData.value!!
                list[index] = e.item
            }
        }
    }

    fun onBlogPostItemChanged(e: BlogPostItemChangedEvent) {

        // Blog widgets are picked by title, not by widget type.
        val blogWidgets = widgets.filter { it.title == "Latest Blogs" }

        blogWidgets.forEach { widget ->

            val index = widget.indexOfItem(e.contentItem.id)

            if (index >= 0) {
                val list = widget.itemsLiveData.value!!
                (list[index] as ContentItem).likeCount = e.contentItem.likeCount
                (list[index] as ContentItem).commentCount = e.contentItem.commentCount
            }
        }
    }

    fun onTimelineItemDeleted(e: TimelineItemDeletedEvent) {

        val timelineWidgets = widgets.filter { it.widgetType() == WidgetType.mobile_timeline }

        timelineWidgets.forEach { widget ->

            val isShown = widgetService.isWidgetShown(widget.id)

            // Shown (attached) timeline widgets are left unchanged.
            if (!isShown) {
                val index = widget.indexOfItem(e.item.id)
                if (index >= 0) {
                    // An item is removed only when the event marks it as a duplicate of the local
                    // timeline item.
                    val list = widget.itemsLiveData.value!!
                    val localItem = list[index] as TimelineItem
                    if (e.isDuplicateOf(localItem)) {
                        list.removeAt(index)
                    }
                }
            }
        }
    }

    private var showProgress: Boolean = true

    private var broadcastService = ServiceLocator.Instance.require(IBroadcastsService::class.java)

    private val widgetService = ServiceLocator.Instance.require(IWidgetService::class.java)
    private val tenantService = ServiceLocator.Instance.require(ITenantInformationService::class.java)

    /**
     * Shared by loading, counting and event handling; its size decides when loading is complete.
     */
    private val widgets = ArrayList<WidgetEx>()

    //endregion
}
