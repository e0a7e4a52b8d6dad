/*
 * Hosts the home page view and keeps its widgets current from bus events. The fragment is on the
 * Otto bus from onCreate to onDestroy, so it also hears events while stopped. Item change and
 * delete events go straight to the presenter. Widget refreshes that arrive while the fragment is
 * not visible are recorded in the pending flags and replayed in onStart. createValue puts a
 * HomePageViewImpl into root_container and links it to the presenter made in onViewCreated, so it
 * depends on that step having run first.
 */
package com.prirera.interact.home

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.enums.WidgetType
import com.prirera.interact.events.BlogPostItemChangedEvent
import com.prirera.interact.events.ContentItemViewedEvent
import com.prirera.interact.events.InitialTabLoadedEvent
import com.prirera.interact.events.TimelineItemChangedEvent
import com.prirera.interact.events.TimelineItemDeletedEvent
import com.prirera.interact.events.TimelineWidgetRefreshEvent
import com.prirera.interact.fragments.BaseFragment
import com.prirera.interact.home.presenter.HomePagePresenter
import com.prirera.interact.home.views.HomePageViewImpl
import com.prirera.interact.views.CustomSwipeRefreshLayout
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

class HomePageFragment: BaseFragment<HomePageViewImpl>() {
    private lateinit var presenter: HomePagePresenter

    /**
     * Set by onContentItemViewed, or by the delayed timeline callback when the fragment is not
     * resumed; onStart clears each flag once its refresh has run.
     */
    private var mandatoryReadsPending = false
    private var timelinePending = false
    /**
     * How long a timeline refresh from another sender waits before checking the lifecycle state.
     */
    private val refreshDelayMs = 1000L

    override fun onReload() {
        // The ?. call makes a reload a no-op until createValue has built the view.
        value?.scrollToTop()
    }

    override fun getSearchQuery(): String? {
        return "Home"
    }

    override fun onDestroy() {
        super.onDestroy()

        // Matches the registration in onCreate, so events stop reaching a destroyed fragment.
        val bus = ServiceLocator.Instance.require(Bus::class.java)
        bus.unregister(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registering here rather than in onStart lets events that arrive while the fragment is
        // stopped still set the pending flags.
        val bus = ServiceLocator.Instance.require(Bus::class.java)
        bus.register(this)
    }

    /**
     * Flags a mandatory-reads refresh from onCreate to onDestroy, also while the fragment is
     * stopped; the flag is consumed on the next onStart.
     */
    @Subscribe
    fun onContentItemViewed(event: ContentItemViewedEvent) {
        if (event.contentItem.isMandatoryRead) {
            mandatoryReadsPending = true
        }
    }

    @Subscribe
    fun onInitialTabLoaded(event: InitialTabLoadedEvent) {
        ensureLoaded()
    }

    /**
     * Both handlers are named onLikeChanged; Otto picks the handler by parameter type, so each
     * event type reaches only its own overload.
     */
    @Subscribe
    fun onLikeChanged(e: TimelineItemChangedEvent) {
        presenter.onTimelineItemChanged(e)
    }

    @Subscribe
    fun onLikeChanged(e: BlogPostItemChangedEvent) {
        presenter.onBlogPostItemChanged(e)
    }

    @Subscribe
    fun onPostDeleted(e: TimelineItemDeletedEvent) {
        presenter.onTimelineItemDeleted(e)
    }

    @Subscribe
    fun onPostedToTimeline(event: TimelineWidgetRefreshEvent) {
        // Events sent by the homepage widget are ignored; every other sender schedules a timeline
        // refresh after refreshDelayMs.
        if (event.sender != TimelineWidgetRefreshEvent.Sender.HomepageWidget) {
            requireView().findViewById<LinearLayout>(R.id.root_container).postDelayed({
                // only refresh if the view is resumed
                if (lifecycle.currentState == Lifecycle.State.RESUMED) {
                    presenter.refreshWidget(WidgetType.mobile_timeline)
                } else {
                    timelinePending = true
                }
            }, refreshDelayMs)
        }
    }

    override fun onStart() {
        super.onStart()

        // onStart runs before onResume, so deferred refreshes happen as the fragment becomes
        // visible. Each flag is cleared after use, so a later onStart does not repeat the refresh.
        if (mandatoryReadsPending) {
            presenter.refreshWidget(WidgetType.mandatoryreads)
            mandatoryReadsPending = false
        }

        if (timelinePending) {
            presenter.refreshWidget(WidgetType.mobile_timeline)
            timelinePending = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // createValue and onPostedToTimeline look up root_container and swipeRefresh, so this
        // layout must contain both ids.
        return inflater.inflate(R.layout.fragment_empty_root, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new presenter is made for each view. The bus handlers and onConfigurationChanged use
        // this lateinit field, so they need this line to have run first.
        presenter = HomePagePresenter()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        presenter.onConfigurationChanged(newConfig)
    }

    override fun createValue(tabLoaded: Boolean): HomePageViewImpl {
        // context!! throws if the fragment is not attached when the view is built.
        val v = HomePageViewImpl(context!!, null)
        requireView().findViewById<LinearLayout>(R.id.root_container).addView(v)

        // The presenter gets the tab-loaded state and the view before the view gets the presenter,
        // so after these calls each holds a reference to the other.
        presenter.setTabLoaded(tabLoaded)
        presenter.attachView(v)
        v.setPresenter(presenter)
        // Pull-to-refresh reloads every widget through the presenter.
        requireView().findViewById<CustomSwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            presenter.reloadWidgets()
        }

        return v
    }
}
