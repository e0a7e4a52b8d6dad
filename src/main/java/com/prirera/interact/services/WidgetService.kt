/*
 * Caches mobile settings, the home page widget list and the first timeline widget for the session,
 * and tracks which widget ids are on screen. Each cache is filled through a TaskCompletionSource,
 * so callers that arrive while a load is running get the same task instead of starting another.
 * Widget and timeline lookups both go through getMobileSettings first to learn which homepage id
 * to fetch. On a LogoutEvent from the bus the caches are cleared and pending sources cancelled,
 * and continuations compare their captured source with the current one so a late result does not
 * refill a cleared cache.
 */
package com.prirera.interact.services

import bolts.Task
import bolts.TaskCompletionSource
import com.prirera.interact.ServiceLocator
import com.prirera.interact.events.LogoutEvent
import com.prirera.interact.extensions.isTaskPending
import com.prirera.interact.extensions.timelineWidgets
import com.prirera.interact.helpers.ContinueWithSuccess
import com.prirera.interact.home.model.WidgetEx
import com.prirera.interact.interfaces.IWidgetService
import com.prirera.interact.models.MobileSettings
import com.prirera.interact.models.Widget
import com.prirera.interact.models.Widgets
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

class WidgetService : IWidgetService
{

    companion object
    {
        val widgetIdKey = "widgetId"
    }

    private var widgets: List<Widget>? = null
    private var widgetsSource: TaskCompletionSource<List<Widget>>? = null
    private var cachedMobileSettings: MobileSettings? = null
    private var settingsSource: TaskCompletionSource<MobileSettings>? = null
    private var timelineSource: TaskCompletionSource<Widget>? = null
    private var timelineWidget: Widget? = null
    private val shownWidgetIds = ArrayList<String>()

    init
    {
        // Registering with the bus here is what lets onLogOut receive LogoutEvent.
        val bus = ServiceLocator.Instance.require(Bus::class.java)
        bus.register(this)
    }

    // Returns the in-flight load if one is running; otherwise it creates a new source and calls
    // loadWidgets, so concurrent callers share a single fetch.
    private val widgetsTask: Task<List<Widget>>
        get()
        {
            if (widgetsSource != null && !widgetsSource!!.task.isCompleted)
            {
                return widgetsSource!!.task
            }

            if (widgetsSource == null || widgetsSource!!.task.isCompleted)
            {
                widgetsSource = TaskCompletionSource()
                loadWidgets()
            }

            return widgetsSource!!.task
        }

    override fun refreshWidgets()
    {
        // Only the cached list is dropped. The next getWidgets finds it null and, because the old
        // source has completed, starts a fresh load.
        widgets = null
    }

    private fun loadWidgets()
    {
        // The source is captured before the async chain so the continuation can tell whether
        // logout or a newer load has replaced it.
        val source = widgetsSource
        getMobileSettings().onSuccessTask { task: Task<MobileSettings> ->
            val mobileSettings = task.result
            fetchHomePageWidgets(mobileSettings)
        }.continueWith{
            task: Task<Widgets> ->
            // A load whose source was cancelled at logout leaves the cache alone.
            if (widgetsSource === source && !source!!.task.isCompleted)
            {
                cacheWidgets(task)
            }
        }
    }
    override fun getTimelineWidget(): Task<Widget>?
    {
        // Branch order matters: a cached widget comes first, then a completed lookup (which means
        // none was found), then a pending one. Only when none of these applies is a new lookup
        // started.
        return if (timelineWidget != null)
        {
            Task.forResult(timelineWidget!!)
        }
        // A finished lookup without a cached widget means there is no timeline widget
        else if (timelineSource != null && timelineSource!!.task.isCompleted)
        {
            Task.forResult<Widget>(null)
        }
        else if (isTaskPending(timelineSource))
        {
            timelineSource!!.task
        }
        else
        {
            timelineSource = TaskCompletionSource()
            val source = timelineSource
            val mobileSettingsTask = getMobileSettings()

            mobileSettingsTask.onSuccessTask { task: Task<MobileSettings> ->
                val mobileSettings = task.result
                fetchTimelineWidgets(mobileSettings)
            }.continueWith{
                task: Task<Widgets> ->
                // A lookup whose source was dropped at logout leaves the cache alone.
                if (timelineSource === source)
                {
                    pickTimelineWidget(task)
                }
            }

            timelineSource!!.task
        }
    }

    private fun fetchTimelineWidgets(mobileSettings: MobileSettings): Task<Widgets>
    {
        // When the timeline tab is hidden or its homepage id is negative, a null Widgets result is
        // returned, which pickTimelineWidget turns into a null widget.
        return if (mobileSettings.timelineTabHomepageId >= 0 && mobileSettings.showTimelineTab)
            Widgets().get(mobileSettings.timelineTabHomepageId.toString())
        else
            Task.forResult<Widgets>(null)
    }

    override fun getMobileSettings(): Task<MobileSettings>
    {
        // Once cached, settings are returned directly until logout clears them.
        if (cachedMobileSettings != null)
        {
            return Task.forResult(cachedMobileSettings)
        }

        if (settingsSource == null || settingsSource!!.task.isCompleted)
        {
            settingsSource = TaskCompletionSource()

            val settingsTask = MobileSettings().get()
            // The convert callback stores the settings in the cache as they pass through to
            // settingsSource.
            settingsTask.continueWith(ContinueWithSuccess<MobileSettings, MobileSettings>(settingsSource!!,
                object : ContinueWithSuccess.IContinueCallback<MobileSettings, MobileSettings>
                {
                    override fun convert(o: MobileSettings): MobileSettings
                    {
                        cachedMobileSettings = o
                        return o
                    }
                }))
        }

        return settingsSource!!.task
    }

    private fun fetchHomePageWidgets(mobileSettings: MobileSettings): Task<Widgets>
    {
        return Widgets().get(mobileSettings.homePageId.toString())
    }

    private fun pickTimelineWidget(task: Task<Widgets>)
    {
        // A failed or cancelled fetch still completes the source with null rather than an error,
        // so callers of getTimelineWidget see no widget instead of a fault.
        if (task.isFaulted || task.isCancelled)
        {
            timelineSource!!.setResult(null)
        }
        else
        {
            val widgets: List<Widget>? = task.result?.widgets

            if (widgets != null)
            {
                val timelineWidgets = widgets.timelineWidgets()

                if (!timelineWidgets.isEmpty())
                {
                    // Only the first timeline widget is kept; with three matches, the first is
                    // cached and the other two are dropped.
                    val firstWidget = timelineWidgets[0]
                    timelineWidget = firstWidget
                    timelineSource!!.setResult(firstWidget)
                    return;
                }
            }

            timelineSource!!.setResult(null);
        }
    }

    private fun cacheWidgets(task: Task<Widgets>)
    {
        if (task.isFaulted || task.isCancelled)
        {
            widgetsSource!!.setError(task.error)
        }
        else
        {
            widgets = task.result.widgets
            // Callers receive a copy of the list, so changing it does not alter the cache.
            widgetsSource!!.setResult(ArrayList(widgets!!));
        }
    }

    override fun getWidgetById(id: String): Widget?
    {
        // Searches only the cached list, so it returns null before a load finishes and after
        // refreshWidgets or logout.
        widgets?.forEach {
            if (it.id == id)
            {
                return@getWidgetById it
            }
        }

        return null
    }

    override fun getWidgets(): Task<List<Widget>>
    {
        if (widgets != null)
        {
            return Task.forResult(ArrayList(widgets!!))
        }
        else
        {
            return widgetsTask
        }
    }

    override fun showWidget(id: String?)
    {
        if (id != null)
        {
            // Ids are kept in a list, so showing the same id twice adds it twice, and a single
            // hideWidget call leaves it shown.
            shownWidgetIds.add(id)
        }
    }

    override fun hideWidget(id: String)
    {
        shownWidgetIds.remove(id)
    }

    override fun isWidgetShown(id: String): Boolean
    {
        return shownWidgetIds.contains(id)
    }

    override fun toWidgetEx(w: Widget): WidgetEx
    {
        return WidgetEx(w)
    }

    @Subscribe
    fun onLogOut(logoutEvent: LogoutEvent)
    {
        cachedMobileSettings = null
        // Cancelling a pending source releases waiting callers with a cancellation. For the
        // widgets source, completing it also makes loadWidgets skip the late result.
        if (settingsSource != null && !settingsSource!!.task.isCompleted)
        {
            settingsSource!!.setCancelled()
        }

        widgets = null
        if (widgetsSource != null && !widgetsSource!!.task.isCompleted)
        {
            widgetsSource!!.setCancelled()
        }

        timelineWidget = null
        if (timelineSource != null && !timelineSource!!.task.isCompleted)
        {
            timelineSource!!.setCancelled()
        }
        // The settings and widgets sources are replaced once they complete, but a completed
        // timeline source would keep answering null. Dropping it makes the next getTimelineWidget
        // run a fresh lookup.
        timelineSource = null

        shownWidgetIds.clear()
    }
}
