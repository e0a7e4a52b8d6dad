/*
 * Event with no fields beyond the ViewMyFavourites type Analytic adds.
 */
package com.prirera.analytics.events

import com.prirera.analytics.enums.AnalyticEvent

class ViewMyFavouritesAnalytic : Analytic(AnalyticEvent.ViewMyFavourites)
