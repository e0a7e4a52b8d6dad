/*
 * Carries a list of banner notifications to whoever receives the event, plus a flag saying whether
 * the change brings a new banner.
 */
package com.prirera.interact.broadcasts.events

import com.prirera.interact.broadcasts.blockingnotifications.model.BannerNotifications

class BannerBroadcastsChangedEvent(notifications: List<BannerNotifications>, isNewBanner:Boolean) {

    val notifications = notifications
    val newBanner = isNewBanner

}
