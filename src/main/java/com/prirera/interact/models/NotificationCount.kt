/*
 * Fetches the unread notification total, read from the JSON key Count into unreadCount.
 */
package com.prirera.interact.models

import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

class NotificationCount : Requestable<NotificationCount>() {
    @SerializedName("Count")
    var unreadCount: Int = 0

    override fun getCall(api: INetworkApi, vararg params: String): Call<NotificationCount> {
        // Takes no params; passing any throws Error instead of building the call.
        return if (params.isNotEmpty()) {
            throw Error("DEV ERROR: Invalid params")
        } else api.getNotificationCount()
    }
}
