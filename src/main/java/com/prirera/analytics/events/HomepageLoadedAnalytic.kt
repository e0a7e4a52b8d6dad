package com.prirera.analytics.events

import com.prirera.analytics.enums.AnalyticEvent
import com.prirera.analytics.fields.RefIdField

/**
 * Carries the id of the homepage that was loaded as a RefIdField.
 */
class HomepageLoadedAnalytic(homepageId: String) : Analytic(AnalyticEvent.HomepageLoaded) {
    init {
        fields.add(RefIdField(homepageId))
    }
}
