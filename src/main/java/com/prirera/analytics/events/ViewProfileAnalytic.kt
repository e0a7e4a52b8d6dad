/*
 * Event with no fields beyond the ViewProfile type Analytic adds.
 */
package com.prirera.analytics.events

import com.prirera.analytics.enums.AnalyticEvent

class ViewProfileAnalytic : Analytic(AnalyticEvent.ViewProfile)
