/*
 * Holds the event type; Analytic adds one to every event first.
 */
package com.prirera.analytics.fields

import com.prirera.analytics.enums.AnalyticEvent
import com.prirera.analytics.interfaces.AnalyticField

class AnalyticEventField(override val value: AnalyticEvent) : AnalyticField
