/*
 * Carries the current list of blocking notifications to whoever receives the change event.
 */
package com.prirera.interact.broadcasts.events

import com.prirera.interact.broadcasts.blockingnotifications.model.BlockingNotifications

class BlockingBroadcastsChangedEvent(notifications: List<BlockingNotifications>) {

    val notifications = notifications

}
