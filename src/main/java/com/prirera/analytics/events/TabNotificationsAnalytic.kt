/*
 * Event with no fields beyond the TabNotifications type Analytic adds.
 */
package com.prirera.analytics.events

import com.prirera.analytics.enums.AnalyticEvent

class TabNotificationsAnalytic : Analytic(AnalyticEvent.TabNotifications)
