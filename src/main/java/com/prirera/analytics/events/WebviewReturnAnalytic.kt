/*
 * Event with no fields beyond the WebviewReturn type Analytic adds.
 */
package com.prirera.analytics.events

import com.prirera.analytics.enums.AnalyticEvent

class WebviewReturnAnalytic : Analytic(AnalyticEvent.WebviewReturn)
