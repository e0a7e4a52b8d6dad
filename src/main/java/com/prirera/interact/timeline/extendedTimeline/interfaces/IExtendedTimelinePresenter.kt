/*
 * Contract that lets a view ask its presenter to reload the timeline.
 */
package com.prirera.interact.timeline.extendedTimeline.interfaces

interface IExtendedTimelinePresenter {
    fun refresh(pullToRefresh: Boolean)
}
