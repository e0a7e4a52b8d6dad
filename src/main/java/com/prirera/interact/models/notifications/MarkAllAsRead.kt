/*
 * Builds the call that marks every notification as read; it takes no parameters and expects no
 * response body.
 */
package com.prirera.interact.models.notifications

import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

class MarkAllAsRead : Requestable<Void>() {

    override fun getCall(api: INetworkApi, vararg params: String): Call<Void> {
        return api.markAllNotificationsAsRead()
    }
}
