package com.prirera.interact.broadcasts.bannerbroadcasts

import com.prirera.interact.broadcasts.blockingnotifications.model.BannerNotifications

interface BannerBroadcastsView {
    /**
     * Shows the given unread banners; an empty list collapses the view.
     */
    fun updateBannerBroadcasts(bannerNotifications: List<BannerNotifications>)
}
