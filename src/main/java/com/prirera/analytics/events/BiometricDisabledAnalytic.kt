/*
 * Event with no fields beyond the BiometricDisabled type Analytic adds.
 */
package com.prirera.analytics.events

import com.prirera.analytics.enums.AnalyticEvent

class BiometricDisabledAnalytic : Analytic(AnalyticEvent.BiometricDisabled)
