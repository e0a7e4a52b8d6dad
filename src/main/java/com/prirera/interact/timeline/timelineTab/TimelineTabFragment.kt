/*
 * A fragment for the timeline tab that builds its timeline view only once the timeline widget has
 * been fetched. onViewCreated starts the asynchronous widget lookup and registers on the event
 * bus. When the lookup succeeds, the result is stored with a new presenter and loading begins.
 * Both that completion and InitialTabLoadedEvent call ensureLoaded, which passes on to the base
 * class only once a widget exists, and the base class then calls createValue. onDestroyView
 * unregisters from the bus and the presenter.
 */
package com.prirera.interact.timeline.timelineTab

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import bolts.Continuation
import bolts.Task

import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.events.InitialTabLoadedEvent
import com.prirera.interact.events.TimelineWidgetRefreshEvent
import com.prirera.interact.fragments.BaseFragment
import com.prirera.interact.interfaces.IWidgetService
import com.prirera.interact.models.Widget
import com.prirera.interact.timeline.extendedTimeline.presenter.ExtendedTimelinePresenter
import com.prirera.interact.timeline.extendedTimeline.viewimpls.ExtendedTimelineViewImpl
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.fragment_empty_root.*

class TimelineTabFragment : BaseFragment<ExtendedTimelineViewImpl>() {
    // Created in the widget callback; it stays null until the widget lookup succeeds.
    private var presenter: ExtendedTimelinePresenter? = null
    // Acts as the gate for ensureLoaded; it is non-null only after a successful lookup while the
    // fragment was added.
    private var widget: Widget? = null

    override fun onReload() {
        // value is null until createValue has run, so a reload before that does nothing.
        value?.scrollToTop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call at the end of onViewCreated.
        ServiceLocator.Instance.require(Bus::class.java).unregister(this)
        presenter?.unregister()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        value?.applyConfiguration(newConfig)
    }

    @Subscribe
    fun onInitialTabLoaded(event: InitialTabLoadedEvent) {
        ensureLoaded()
    }

    @Subscribe
    fun onPostRefresh(event: TimelineWidgetRefreshEvent) {
        // Skips refresh events whose sender is TimelineTab, the same sender this fragment's
        // presenter is created with.
        if (event.sender == TimelineWidgetRefreshEvent.Sender.TimelineTab) return

        // No refresh is scheduled if the view does not exist yet; otherwise the presenter
        // refreshes after one second.
        value?.postDelayed({ presenter?.refresh(false) }, 1000)
    }

    override fun ensureLoaded() {
        // An InitialTabLoadedEvent that arrives before the widget is ignored; the widget callback
        // calls ensureLoaded again later.
        if (widget != null)
            super.ensureLoaded()
    }

    override fun createValue(force: Boolean): ExtendedTimelineViewImpl {
        // Throws if no widget is loaded or a view has already been created, so each fragment view
        // builds the timeline at most once.
        if (widget == null || value != null) {
            throw Error("Developer Error: Unexpected Widget type")
        }

        val timeline = ExtendedTimelineViewImpl(this.activity!!, true, true)
        root_container.addView(timeline)
        // The view is attached and given its presenter before setWidget is called.
        presenter?.attachView(timeline)
        timeline.presenter = presenter
        presenter?.setWidget(widget!!)

        //Apply sizing for the current configuration
        timeline.applyConfiguration(this.context!!.applicationContext.resources.configuration)

        this.value = timeline

        return value!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_empty_root, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ServiceLocator.Instance.require(IWidgetService::class.java)
            .getTimelineWidget().onSuccess(object : Continuation<Widget, Unit> {
                override fun then(task: Task<Widget>) {
                    // task.result can be null; isAdded stops the fragment from being updated after
                    // it has been detached.
                    if (task.result != null && isAdded) {
                        widget = task.result
                        presenter = ExtendedTimelinePresenter(this@TimelineTabFragment.activity!!, TimelineWidgetRefreshEvent.Sender.TimelineTab)

                        //Initial load on async completion.
                        if (isAdded)
                            ensureLoaded()
                    }
                }
            })

        ServiceLocator.Instance.require(Bus::class.java).register(this)
    }

    override fun getSearchQuery(): String? {
        // Returns a fixed query string no matter what state the tab is in.
        return "Timeline"
    }
}
