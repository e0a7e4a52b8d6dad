/*
 * Source of session start and end notifications and of the app's current runtime info.
 */
package com.prirera.analytics.interfaces

import com.prirera.analytics.RuntimeInfo

interface IAnalyticSessionState {
    fun addObserver(observer: SessionStateObserver)

    fun getRuntimeInfo(): RuntimeInfo
}
