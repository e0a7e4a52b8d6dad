package com.prirera.interact.awards.models

import com.google.gson.annotations.SerializedName

/**
 * Request body of an award: how many points to give and why.
 */
class GiveAwardsRequestBody(
    @SerializedName("Amount")
    val amount: Int,

    @SerializedName("Reason")
    val reason: String
)
