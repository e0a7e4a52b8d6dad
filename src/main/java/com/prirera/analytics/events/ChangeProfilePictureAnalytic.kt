/*
 * Event with no fields beyond the ChangeProfilePicture type Analytic adds.
 */
package com.prirera.analytics.events

import com.prirera.analytics.enums.AnalyticEvent

class ChangeProfilePictureAnalytic : Analytic(AnalyticEvent.ChangeProfilePicture)
