/*
 * Builds the session-start event from the session controller's runtime info. The constructor is
 * private, so the nested factory is the only way to create one; create adds five fields in a fixed
 * order: app version, OS version, device details, app name and whether biometric auth is enabled.
 */
package com.prirera.analytics.events

import com.prirera.analytics.enums.AnalyticEvent
import com.prirera.analytics.fields.AppNameField
import com.prirera.analytics.fields.AppVersionField
import com.prirera.analytics.fields.BiometricAuthField
import com.prirera.analytics.fields.DeviceDetailsField
import com.prirera.analytics.fields.OsVersionField
import com.prirera.analytics.interfaces.IAnalyticSessionState

class SessionStartAnalytic private constructor() : Analytic(AnalyticEvent.SessionStart) {

    class SessionStartAnalyticFactory(
        private val clientSessionController: IAnalyticSessionState
    ) {
        fun create(): SessionStartAnalytic {
            val analytic = SessionStartAnalytic()
            // Runtime info is fetched once per event, so all five fields come from the same
            // RuntimeInfo object.
            clientSessionController.getRuntimeInfo().let {
                analytic.fields.apply {
                    add(AppVersionField(it.appVersion))
                    add(OsVersionField(it.osVersion))
                    add(DeviceDetailsField(it.deviceDetails))
                    add(AppNameField(it.appName))
                    add(BiometricAuthField(it.isBiometricEnabled))
                }
            }
            return analytic
        }
    }
}
