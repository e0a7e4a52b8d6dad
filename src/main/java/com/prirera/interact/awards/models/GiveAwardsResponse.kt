/*
 * Holds the JSON result of giving an award and builds the request that returns it. The instance
 * keeps the request body it was built with, and getCall sends that body to the API's giveAwards
 * call. Each field is mapped to the JSON key named in its SerializedName annotation. The nullable
 * numeric and boolean fields start at 0 or false, but they can still be null, so readers must
 * handle null.
 */
package com.prirera.interact.awards.models

import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

class GiveAwardsResponse(private val giveAwardsRequestBody: GiveAwardsRequestBody) : Requestable<GiveAwardsResponse>() {
    @SerializedName("AwardId")
    var awardId: Int = 0

    @SerializedName("AwarderEmail")
    var awarderEmail: String? = null

    @SerializedName("AwarderFullName")
    var awarderFullName: String? = null

    @SerializedName("AwarderUsername")
    var awarderUsername: String? = null

    @SerializedName("DateAdded")
    var dateAdded: String? = null

    @SerializedName("PersonId")
    var personId: Int = 0

    @SerializedName("Reason")
    var reason: String? = null

    @SerializedName("RecipientEmail")
    var recipientEmail: String? = null

    @SerializedName("RecipientFullName")
    var recipientFullName: String? = null

    @SerializedName("RecipientUsername")
    var recipientUsername: String? = null

    @SerializedName("StatusMessage")
    var statusMessage: String? = null

    @SerializedName("ValidationMessage")
    var validationMessage: String? = null

    @SerializedName("Total")
    var total: Int? = 0

    @SerializedName("AwardedById")
    var awardedById: Int? = 0

    @SerializedName("Active")
    var active: Boolean? = false

    @SerializedName("TimelineActionId")
    var timelineActionId: Int? = 0

    @SerializedName("Status")
    var status: Int? = 0

    override fun getCall(
        api: INetworkApi,
        vararg params: String
    ): Call<GiveAwardsResponse> {
        // params[0] must be present and parse as an Int, for example "17" becomes 17. An empty
        // params array or a non-numeric string throws before any call is built.
        return api.giveAwards(giveAwardsRequestBody, params[0].toInt())
    }
}
