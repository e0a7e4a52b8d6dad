/*
 * Wraps a Widget, copying its fields, and loads that widget's items by its type: mandatory reads,
 * mobile content or a mobile timeline. populateItems starts a request and returns a Task backed by
 * contentTcs. setItems or handleRequestError settles that Task with the item count, or with 0 when
 * the request fails. Loaded items go into currentItems and are published through itemsLiveData,
 * which observers read. A call made while a load is still pending returns the same Task instead of
 * starting another request.
 */
package com.prirera.interact.home.model

import androidx.lifecycle.MutableLiveData
import bolts.Continuation
import bolts.Task
import bolts.TaskCompletionSource
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.enums.WidgetType
import com.prirera.interact.events.TimelineWidgetRefreshEvent
import com.prirera.interact.extensions.hasSameContentsAnyOrder
import com.prirera.interact.extensions.widgetType
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.home.interfaces.IWidgetItem
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.models.Content
import com.prirera.interact.models.ContentItem
import com.prirera.interact.models.MandatoryItem
import com.prirera.interact.models.Timeline
import com.prirera.interact.models.TimelineItem
import com.prirera.interact.models.Widget
import com.squareup.otto.Bus

open class WidgetEx : Widget {

    val widget: Widget

    /**
     * Copies these fields so this instance can be used wherever a Widget is expected, while the
     * original stays reachable through widget.
     */
    constructor(widget: Widget) {
        this.widget = widget
        id = widget.id
        title = widget.title
        type = widget.type
        layout = widget.layout
        dataUrl = widget.dataUrl
        position = widget.position
        textColor = widget.textColor
    }

    /**
     * Cap on content items, used only when the server's siteViewItemLimit is 0.
     */
    private val maxItems: Int = 10
    /**
     * A single list that setItems clears and refills, so itemsLiveData receives the same instance
     * on every load.
     */
    private var currentItems = arrayListOf<IWidgetItem>()
    /**
     * Null until the first populateItems call; after that it holds the latest load, pending or
     * completed.
     */
    private var contentTcs: TaskCompletionSource<Int>? = null
    val itemsLiveData = MutableLiveData<ArrayList<IWidgetItem>>()

    /**
     * Casts every item by the wrapped widget's type. Returns -1 when items have not been set yet
     * or no item has the id.
     */
    fun indexOfItem(id: String): Int {
        return when {
            widget.widgetType() == WidgetType.mobile_timeline -> {
                itemsLiveData.value?.indexOfFirst { (it as TimelineItem).id == id } ?: -1
            }
            else -> {
                itemsLiveData.value?.indexOfFirst { (it as ContentItem).id == id } ?: -1
            }
        }
    }

    fun getViewAllLabel(): String {
        val c = ServiceLocator.Instance.require(IContextService::class.java)
        // Falls back to the generic content string when the title is blank.
        val description = StringHelper.defaultIfBlank(title, c.getString(R.string.content))

        return c.getString(R.string.viewAll, description)
    }

    open fun populateItems(postRefreshEvent: Boolean = true): Task<Int> {
        // A new load starts only when none is pending
        if (contentTcs == null || contentTcs!!.task.isCompleted) {
            // A later call made while this load is pending gets this same Task, so that call's
            // postRefreshEvent argument has no effect.
            contentTcs = TaskCompletionSource()
            when {
                widgetType() === WidgetType.mandatoryreads -> {
                    MandatoryItem().get()
                        .onSuccess {
                            setItems(MandatoryItem.toContentItems(it.result))
                        }
                        .continueWith(Continuation<Unit, Any?> { t -> handleRequestError(t) })
                }

                widgetType() === WidgetType.mobile_content -> {
                    Content().get(id!!)
                        .onSuccess { t ->
                            val max = when {
                                // Example: a limit of 5 with 8 returned items keeps 5, while a
                                // limit of 0 with 3 items keeps min(10, 3) = 3.
                                t.result.settings!!.siteViewItemLimit != 0 -> t.result.settings!!.siteViewItemLimit
                                else -> maxItems
                            }
                            val numItems = max.coerceAtMost(t.result.result?.items?.size ?: 0)
                            if (t.result.result?.items != null) {
                                // subList takes the first numItems entries, and setItems copies
                                // them into currentItems.
                                setItems(t.result.result!!.items!!.subList(0, numItems))
                            } else {
                                setItems(arrayListOf())
                            }
                        }
                        .continueWith(Continuation<Unit, Any?> { t -> handleRequestError(t) })
                }

                widgetType() === WidgetType.mobile_timeline -> {
                    val tk = Timeline().get(id!!)
                    tk.onSuccess {
                        // The refresh event is posted only after an earlier load and when the
                        // contents differ. Passing postRefreshEvent = false suppresses it.
                        if (itemsLiveData.value != null) {
                            // The comparison ignores order, so a reordered but otherwise equal
                            // timeline posts no event.
                            if (!tk.result.result?.getItems().hasSameContentsAnyOrder(itemsLiveData.value!!)) {
                                if (postRefreshEvent) {
                                    ServiceLocator.Instance.require(Bus::class.java)
                                        .post(TimelineWidgetRefreshEvent(TimelineWidgetRefreshEvent.Sender.HomepageWidget))
                                }
                            }
                        }

                        // The items are set only after the comparison, because the comparison
                        // reads the previous value of itemsLiveData.
                        val timelineItems = tk.result.result?.getItems()
                        if (timelineItems != null) {
                            setItems(timelineItems)
                        } else {
                            setItems(arrayListOf())
                        }
                    }.continueWith(Continuation<Unit, Any?> { task -> handleRequestError(task) })
                }
            }
        }

        return contentTcs!!.task
    }

    protected fun setItems(newItems: List<IWidgetItem>) {
        this.currentItems.clear()
        this.currentItems.addAll(newItems)

        // setValue is LiveData's main-thread setter, so this relies on the success callback
        // running on the main thread.
        itemsLiveData.setValue(this.currentItems)

        // Settles the pending load with the new count, for example 3 after a timeline with three
        // items.
        contentTcs?.setResult(this.currentItems.size)
    }

    // Settles the pending load with no items when the request failed
    private fun <TR> handleRequestError(task: Task<TR>): Any? {
        // This continuation runs after successful loads too, and it acts only when the request or
        // the onSuccess block failed.
        if (task.isFaulted) {
            // Assumes a load was started before this continuation runs. Any error settles the
            // pending load with no items, as HomePagePresenter reads each count as a number.
            val tc = contentTcs!!
            if (!tc.task.isCompleted) {
                // The check leaves a load that setItems already settled unchanged.
                tc.setResult(0)
            }
        }

        return null
    }
}
