/*
 * Event with no fields beyond the TabHome type Analytic adds.
 */
package com.prirera.analytics.events

import com.prirera.analytics.enums.AnalyticEvent

class TabHomeAnalytic : Analytic(AnalyticEvent.TabHome)
