/*
 * Event with no fields beyond the MenuItem type Analytic adds.
 */
package com.prirera.analytics.events

import com.prirera.analytics.enums.AnalyticEvent

class MenuItemAnalytic : Analytic(AnalyticEvent.MenuItem)
