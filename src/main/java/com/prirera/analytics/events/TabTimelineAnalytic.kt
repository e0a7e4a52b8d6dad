/*
 * Event with no fields beyond the TabTimeline type Analytic adds.
 */
package com.prirera.analytics.events

import com.prirera.analytics.enums.AnalyticEvent

class TabTimelineAnalytic : Analytic(AnalyticEvent.TabTimeline)
