package com.prirera.interact.events

/**
 * Asks timeline lists to reload. sender names the screen that posted it, so that screen can skip
 * its own event.
 */
class TimelineWidgetRefreshEvent(val sender: Sender) {
    enum class Sender {
        HomepageWidget,
        TimelineTab,
        TimelineExtended,
        PostDetail,
        PostToTimeline,
        RefreshAll
    }
}
