package com.prirera.interact.models

import com.google.gson.annotations.SerializedName

/**
 * Body of the magic link request by SMS; the phone number includes its country code.
 */
class SmsMagicLink(
    @SerializedName("PhoneNumber") val phoneNumber: String,
    @SerializedName("Scheme") val scheme: String
)
