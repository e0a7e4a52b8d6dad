/*
 * Event with no fields beyond the BiometricEnabled type Analytic adds.
 */
package com.prirera.analytics.events

import com.prirera.analytics.enums.AnalyticEvent

class BiometricEnabledAnalytic : Analytic(AnalyticEvent.BiometricEnabled)
