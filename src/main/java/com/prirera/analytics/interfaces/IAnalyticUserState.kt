/*
 * Lets observers register to be told when the current user changes.
 */
package com.prirera.analytics.interfaces

interface IAnalyticUserState {
    fun addObserver(observer: UserStateObserver)
}
