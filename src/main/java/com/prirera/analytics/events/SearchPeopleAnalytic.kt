/*
 * Event with no fields beyond the SearchPeople type Analytic adds.
 */
package com.prirera.analytics.events

import com.prirera.analytics.enums.AnalyticEvent

class SearchPeopleAnalytic : Analytic(AnalyticEvent.SearchPeople)
