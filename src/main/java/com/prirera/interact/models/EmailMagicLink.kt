package com.prirera.interact.models

import com.google.gson.annotations.SerializedName

/**
 * Body of the magic link request by email; the scheme is the app's deep-link scheme the link
 * returns to.
 */
class EmailMagicLink(
    @SerializedName("Email") val email: String,
    @SerializedName("Scheme") val scheme: String
)
