/*
 * Event with no fields beyond the TimelineComment type Analytic adds.
 */
package com.prirera.analytics.events

import com.prirera.analytics.enums.AnalyticEvent

class TimelineCommentAnalytic : Analytic(AnalyticEvent.TimelineComment)
