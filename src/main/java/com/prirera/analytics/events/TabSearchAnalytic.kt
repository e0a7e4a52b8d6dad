/*
 * Event with no fields beyond the TabSearch type Analytic adds.
 */
package com.prirera.analytics.events

import com.prirera.analytics.enums.AnalyticEvent

class TabSearchAnalytic : Analytic(AnalyticEvent.TabSearch)
