package com.prirera.interact.broadcasts

import bolts.Task

import com.prirera.interact.broadcasts.blockingnotifications.model.Broadcasts

/**
 * Fetches and monitors broadcast notifications.
 */
interface IBroadcastsService {
    /**
     * With refresh false, the cached lists are returned once loaded. With true, a network fetch is
     * forced.
     */
    fun getBroadcasts(refresh: Boolean) : Task<Broadcasts>
    fun markBlockingRead(id: Int)

    /**
     * Marks a banner broadcast as read
     */
    fun markBannerRead(id: Int)


    fun showAcknowledge(id: Int, isBanner: Boolean)
    /**
     * Marks the broadcast as read only after the server accepts the acknowledgement.
     */
    fun acknowledge(id: Int, isBanner: Boolean)

    /**
     * Returns true if the user has any unread broadcasts
     */
    fun hasUnread(banner: Boolean): Boolean
}
