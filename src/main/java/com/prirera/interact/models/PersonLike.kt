package com.prirera.interact.models

import com.google.gson.annotations.SerializedName

/**
 * A person who liked a timeline item. Data class equality lets lists of likes be compared.
 */
data class PersonLike(
    @SerializedName("PersonId")
    var personId: Int = 0,

    @SerializedName("AssetId")
    var assetId: Int = 0,

    @SerializedName("Name")
    var name: String = ""
)
