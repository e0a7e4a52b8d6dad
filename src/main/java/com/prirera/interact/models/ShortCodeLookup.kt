package com.prirera.interact.models

import com.google.gson.annotations.SerializedName

/**
 * Result of looking up a numeric short code: found tells whether the code is known, domain is the
 * tenant address it stands for.
 */
class ShortCodeLookup {
    @SerializedName("Found")
    @JvmField
    var found: Boolean = false

    @SerializedName("Domain")
    @JvmField
    var domain: String = ""
}
