package com.prirera.interact.analytics

import android.os.Build
import com.prirera.analytics.RuntimeInfo
import com.prirera.analytics.interfaces.IAnalyticSessionState
import com.prirera.analytics.interfaces.SessionStateObserver
import com.prirera.interact.ServiceLocator
import com.prirera.interact.events.SessionTransitionEvent
import com.prirera.interact.extensions.registerOnUi
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.more.settings.biometric.BiometricHelper
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

/**
 * Turns the app's SessionTransitionEvent into session start and end callbacks, and reports the
 * runtime details sent with session and common fields. It subscribes to the bus only once it has
 * an observer, so instances made just to read getRuntimeInfo are not kept by the bus.
 */
class SessionStateController : IAnalyticSessionState {
    private val observers = arrayListOf<SessionStateObserver>()

    override fun addObserver(observer: SessionStateObserver) {
        if (observers.isEmpty()) {
            ServiceLocator.Instance.require(Bus::class.java).registerOnUi(this)
        }
        observers.add(observer)
    }

    @Subscribe
    fun onSessionTransition(event: SessionTransitionEvent) {
        observers.forEach {
            if (event.isStarting) it.onSessionStart() else it.onSessionEnd()
        }
    }

    override fun getRuntimeInfo(): RuntimeInfo {
        val context = ServiceLocator.Instance.require(IContextService::class.java).context
        val appVersion = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
        return RuntimeInfo(
            appVersion,
            Build.VERSION.RELEASE,
            DeviceUtils.describeDevice(),
            context.applicationInfo.loadLabel(context.packageManager).toString(),
            BiometricHelper.isEnabled
        )
    }
}
