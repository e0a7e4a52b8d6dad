/*
 * Event with no fields beyond the ViewMyProfile type Analytic adds.
 */
package com.prirera.analytics.events

import com.prirera.analytics.enums.AnalyticEvent

class ViewMyProfileAnalytic : Analytic(AnalyticEvent.ViewMyProfile)
