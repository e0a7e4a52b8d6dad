package com.prirera.interact.interfaces

/**
 * Operations that raise by one, set or lower by one the app badge count.
 */
interface IAppBadgeService {
    fun incrementBadge()
    fun setBadgeCount(count: Int)
    fun decrementBadge()
}
