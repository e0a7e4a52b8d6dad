/*
 * Content of one broadcast's page, mapped by Gson and fetched through Requestable with the API's
 * getBroadcastPage call. Every field is nullable and keeps its default unless the JSON supplies a
 * value.
 */
package com.prirera.interact.broadcasts.blockingnotifications.model

import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

class BroadcastPage : Requestable<BroadcastPage>() {
    @SerializedName("BroadcastId")
    var broadcastId: Int? = 0

    @SerializedName("BroadcastTitle")
    var broadcastTitle: String? = ""

    @SerializedName("PageBody")
    var pageBody: String? = ""

    @SerializedName("PageUrl")
    var pageUrl: String? = ""

    @SerializedName("AcknowledgeUrl")
    var acknowledgeUrl: String? = ""

    @SerializedName("TrackAcknowledgements")
    var trackAcknowledgements: Boolean? = false

    @SerializedName("CurrentUserHasAcknowledged")
    var currentUserHasAcknowledged: Boolean? = false

    /**
     * The first parameter is the only request argument, so calling with no params throws
     * ArrayIndexOutOfBoundsException.
     */
    override fun getCall(api: INetworkApi, vararg params: String): Call<BroadcastPage> {
        return api.getBroadcastPage(params[0])
    }
}
