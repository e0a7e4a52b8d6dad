/*
 * Contract for the timeline view. The presenter hands it the adapter and paging manager to wire
 * into its list, then switches its refresh indicator on or off.
 */
package com.prirera.interact.timeline.extendedTimeline.interfaces

import com.prirera.interact.helpers.PagingManager
import com.prirera.interact.models.TimelineItem
import com.prirera.interact.mvp.MvpView
import com.prirera.interact.timeline.extendedTimeline.adapter.ExtendedTimelineAdapter

interface IExtendedTimelineView : MvpView {
    fun setupList(adapter: ExtendedTimelineAdapter, pagingManager: PagingManager<TimelineItem>)
    fun setIsRefreshing(isRefreshing: Boolean)
}
