package com.prirera.interact.interfaces

/**
 * Operations that refresh, set or clear the app badge count.
 */
interface IAppBadgeService {
    fun refreshBadge()
    fun setBadgeCount(count: Int)
    fun clearBadge()
}
