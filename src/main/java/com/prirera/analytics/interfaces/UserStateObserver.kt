/*
 * Callback for a change of user; the user id passed in may be null.
 */
package com.prirera.analytics.interfaces

interface UserStateObserver {
    fun onUserChanged(userId: Int?)
}
