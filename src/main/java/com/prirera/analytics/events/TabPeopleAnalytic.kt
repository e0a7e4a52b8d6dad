/*
 * Event with no fields beyond the TabPeople type Analytic adds.
 */
package com.prirera.analytics.events

import com.prirera.analytics.enums.AnalyticEvent

class TabPeopleAnalytic : Analytic(AnalyticEvent.TabPeople)
