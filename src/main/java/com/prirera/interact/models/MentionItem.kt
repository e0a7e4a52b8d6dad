package com.prirera.interact.models

import com.google.gson.annotations.SerializedName

/**
 * One result of a mention search. type is the display name of the item's kind (e.g. "Blog Post"),
 * instanceOfSystem the wire value of its MentionsType.
 */
class MentionItem {
    @SerializedName("Id")
    var id: String? = null

    @SerializedName("Title")
    var title: String? = null

    @SerializedName("DisplayName")
    var displayName: String? = null

    @SerializedName("Type")
    var type: String? = null

    @SerializedName("InstanceOfSystem")
    var instanceOfSystem: String? = null

    @SerializedName("ImageId")
    var imageId: String? = null
}
