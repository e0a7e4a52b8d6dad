package com.prirera.analytics.events

import com.prirera.analytics.enums.AnalyticEvent
import com.prirera.analytics.enums.LoginMode
import com.prirera.analytics.fields.AdditionalField

/**
 * The login mode travels by name as an AdditionalField.
 */
class LoginAnalytic(loginMode: LoginMode) : Analytic(AnalyticEvent.Login) {
    init {
        fields.add(AdditionalField(loginMode.name))
    }
}
