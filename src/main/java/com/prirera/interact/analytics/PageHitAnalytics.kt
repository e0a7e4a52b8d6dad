package com.prirera.interact.analytics

import android.util.Log

/**
 * Records which page or tab a user opened, apart from the analytics events.
 */
object PageHitAnalytics {
    private const val TAG = "PageHit"

    fun trackPageHit(userId: String, pageName: String) {
        Log.i(TAG, "$pageName opened by user $userId")
    }
}
