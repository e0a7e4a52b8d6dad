/*
 * Stores the latest user id that the observed user state reports and adds it as a field to each
 * event. Until an id arrives, or after a null one, events get no user field.
 */
package com.prirera.analytics

import com.prirera.analytics.events.Analytic
import com.prirera.analytics.fields.UserIdField
import com.prirera.analytics.interfaces.IAnalyticUserState
import com.prirera.analytics.interfaces.IFieldBuilder
import com.prirera.analytics.interfaces.UserStateObserver

internal class UserStateController(userState: IAnalyticUserState) : UserStateObserver, IFieldBuilder {
    private var userId : Int? = null
    init {
        userState.addObserver(this)
    }

    override fun onUserChanged(userId: Int?) {
        this.userId = userId
    }

    override fun build(analytic: Analytic) {
        userId?.let { analytic.fields.add(UserIdField(it)) }
    }
}
