/*
 * Event with no fields beyond the ContentArea type Analytic adds.
 */
package com.prirera.analytics.events

import com.prirera.analytics.enums.AnalyticEvent

class ContentAreaAnalytic : Analytic(AnalyticEvent.ContentArea)
