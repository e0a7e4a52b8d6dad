/*
 * Event with no fields beyond the Search type Analytic adds.
 */
package com.prirera.analytics.events

import com.prirera.analytics.enums.AnalyticEvent

class SearchAnalytic : Analytic(AnalyticEvent.Search)
