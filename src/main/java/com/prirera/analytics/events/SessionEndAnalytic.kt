/*
 * Event with no fields beyond the SessionEnd type Analytic adds.
 */
package com.prirera.analytics.events

import com.prirera.analytics.enums.AnalyticEvent

class SessionEndAnalytic : Analytic(AnalyticEvent.SessionEnd)
