/*
 * Event with no fields beyond the SaveProfilePicture type Analytic adds.
 */
package com.prirera.analytics.events

import com.prirera.analytics.enums.AnalyticEvent

class SaveProfilePictureAnalytic : Analytic(AnalyticEvent.SaveProfilePicture)
