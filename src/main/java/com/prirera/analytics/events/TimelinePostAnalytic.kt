/*
 * Event with no fields beyond the TimelinePost type Analytic adds.
 */
package com.prirera.analytics.events

import com.prirera.analytics.enums.AnalyticEvent

class TimelinePostAnalytic : Analytic(AnalyticEvent.TimelinePost)
