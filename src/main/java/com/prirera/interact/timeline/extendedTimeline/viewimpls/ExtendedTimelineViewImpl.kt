/*
 * Android view that shows the timeline in a RecyclerView with a swipe-to-refresh control, both
 * inflated into this LinearLayout. The presenter supplies the adapter and paging manager through
 * setupList. Swipes are passed back to the presenter, and they do nothing unless the presenter
 * field has been assigned.
 */
package com.prirera.interact.timeline.extendedTimeline.viewimpls

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.prirera.interact.R
import com.prirera.interact.helpers.PagingManager
import com.prirera.interact.models.TimelineItem
import com.prirera.interact.timeline.extendedTimeline.adapter.ExtendedTimelineAdapter
import com.prirera.interact.timeline.extendedTimeline.interfaces.IExtendedTimelinePresenter
import com.prirera.interact.timeline.extendedTimeline.interfaces.IExtendedTimelineView
import kotlinx.android.synthetic.main.activity_extended_timeline.*

@SuppressLint("ViewConstructor")
class ExtendedTimelineViewImpl constructor(
        context: Context,
        private val supportPullRefresh: Boolean,
        isTimelineTab: Boolean
) : LinearLayout(context), IExtendedTimelineView {

    // Kept so that configuration changes can reach the adapter.
    var adapter: ExtendedTimelineAdapter? = null
    var presenter: IExtendedTimelinePresenter? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.activity_extended_timeline, this)
    }


    override fun setupList(adapter: ExtendedTimelineAdapter, pagingManager: PagingManager<TimelineItem>) {
        this.adapter = adapter

        extended_timeline_recycler_view.adapter = adapter
        extended_timeline_recycler_view.setPagingManager(pagingManager)
        extended_timeline_recycler_view.layoutManager = LinearLayoutManager(extended_timeline_recycler_view.context)
        extended_timeline_recycler_view.isFocusable = false

        if (supportPullRefresh) {
            // presenter is read only when the swipe fires, so it may be assigned after setupList.
            swipeRefresh.setOnRefreshListener {
                presenter?.refresh(true)
            }
        }
        else {
            // Without pull-to-refresh support, the swipe gesture is switched off.
            swipeRefresh.isEnabled = false
        }

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Clears the adapter so the recycler no longer holds it after the view leaves the window.
        extended_timeline_recycler_view.adapter = null
    }

    override fun setIsRefreshing(isRefreshing: Boolean) {
        // The call is ignored when pull-to-refresh is off, so the indicator never shows.
        if (supportPullRefresh) {
            swipeRefresh.isRefreshing = isRefreshing
        }
    }

    override fun applyConfiguration(cfg: Configuration) {
        // Margins follow the new configuration. Before setupList has run, the adapter is null and
        // nothing happens.
        adapter?.updateMargins(cfg)
    }

    fun scrollToTop() {
        extended_timeline_recycler_view.scrollToPosition(0)
    }
}
