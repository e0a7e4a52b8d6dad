/*
 * Builds the call that marks one notification as read, with no response body expected.
 */
package com.prirera.interact.models.notifications

import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

class MarkAsRead : Requestable<Void>() {

    override fun getCall(api: INetworkApi, vararg params: String): Call<Void> {
        // The first parameter is passed on as the id string, without parsing it as a number.
        val notificationId = params[0]
        return api.markNotificationAsRead(notificationId)
    }
}
