/*
 * Callbacks for when a session starts and when it ends.
 */
package com.prirera.analytics.interfaces

interface SessionStateObserver {
    fun onSessionStart()

    fun onSessionEnd()
}
