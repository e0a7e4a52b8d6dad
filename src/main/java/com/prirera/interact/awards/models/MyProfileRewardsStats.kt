/*
 * Holds a person's reward-points summary and builds the request that fetches it. getCall passes
 * the first parameter, parsed as an Int, to the API's getRewardStats. Gson fills the fields from
 * the JSON keys in the SerializedName annotations.
 */
package com.prirera.interact.awards.models

import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

class MyProfileRewardsStats : Requestable<MyProfileRewardsStats>() {
    @SerializedName("AwardTitle")
    var awardTitle: String? = null

    @SerializedName("Department")
    var department: String? = null

    @SerializedName("Email")
    var email: String? = null

    @SerializedName("FullName")
    var fullName: String? = null

    @SerializedName("PersonId")
    var personId: Int = 0

    @SerializedName("Username")
    var username: String? = null

    /**
     * The point counters and display flags are nullable and start at 0 or false, so callers must
     * handle a null value.
     */
    @SerializedName("Allowance")
    var allowance: Int? = 0

    @SerializedName("Awarded")
    var awarded: Int? = 0

    @SerializedName("ToGive")
    var toGive: Int? = 0

    @SerializedName("Received")
    var received: Int? = 0

    @SerializedName("Spent")
    var spent: Int? = 0

    @SerializedName("ToSpend")
    var toSpend: Int? = 0

    @SerializedName("DisplayGiveRewardPoints")
    var displayGiveRewardPoints: Boolean? = false

    @SerializedName("DisplaySpendRewardPoints")
    var displaySpendRewardPoints: Boolean? = false

    override fun getCall(
        api: INetworkApi,
        vararg params: String
    ): Call<MyProfileRewardsStats> {
        // params[0] must exist and be numeric, for example "42". Otherwise this line throws before
        // a Call is returned.
        return api.getRewardStats(params[0].toInt())
    }
}
