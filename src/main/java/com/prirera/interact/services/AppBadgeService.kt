/*
 * Keeps the app icon badge count in shared preferences and applies it to the launcher with
 * ShortcutBadger. Incrementing and decrementing read the stored count, adjust it by one, and write
 * it back through setBadgeCount.
 */
package com.prirera.interact.services

import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.IAppBadgeService
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.interfaces.ISharedPreferencesService
import me.leolin.shortcutbadger.ShortcutBadger

open class AppBadgeService: IAppBadgeService {

    private val badgeCountKey = "lastBadgeCount"

    /**
     * Returns 0 when the key is missing, the stored text is not a number, or the lookup throws.
     */
    private fun readBadgeCount(): Int {
        try {
            val sharedPreferenceService = ServiceLocator.Instance.require(ISharedPreferencesService::class.java)
            val lastBadgeNumber = sharedPreferenceService.get(badgeCountKey)

            if (lastBadgeNumber != null) {
                return lastBadgeNumber.toInt()
            }
        }
        catch (ex: Exception) {
            // getting notification badge failed => return default 0
        }

        return 0
    }

    /**
     * Saves the count before applying it, so the stored value updates even when the launcher
     * rejects the badge.
     */
    override fun setBadgeCount(value: Int) {
        val sharedPreferenceService = ServiceLocator.Instance.require(ISharedPreferencesService::class.java)
        sharedPreferenceService.putString(badgeCountKey, value.toString())

        val contextService = ServiceLocator.Instance.require(IContextService::class.java)
        val context = contextService.context
        try {
            ShortcutBadger.applyCountOrThrow(context, value)
        }
        catch (ex: Exception) {
            // failures while applying the badge are ignored
        }

    }

    override fun incrementBadge() {
        val count = readBadgeCount()

        setBadgeCount(count+1)

    }

    override fun decrementBadge() {
        val badge = readBadgeCount()
        val newBadge = badge-1

        // When the stored count is already 0, the new value is -1 and nothing is written, so the
        // count stays non-negative.
        if (newBadge >= 0) {
            setBadgeCount(newBadge)
        }

    }
}
