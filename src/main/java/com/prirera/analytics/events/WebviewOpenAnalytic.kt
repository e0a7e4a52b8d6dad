/*
 * Event with no fields beyond the WebviewOpen type Analytic adds.
 */
package com.prirera.analytics.events

import com.prirera.analytics.enums.AnalyticEvent

class WebviewOpenAnalytic : Analytic(AnalyticEvent.WebviewOpen)
