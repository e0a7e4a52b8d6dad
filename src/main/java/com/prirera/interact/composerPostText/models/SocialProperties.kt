/*
 * Holds five post flags, each false by default, under PascalCase JSON keys; the properties are
 * private, so outside code sees them only through Gson, equals, toString or copy.
 */
package com.prirera.interact.composerPostText.models

import com.google.gson.annotations.SerializedName

data class SocialProperties (
        @SerializedName("IsLike") private val IsLike : Boolean = false,
        @SerializedName("IsComment") private val IsComment : Boolean = false,
        @SerializedName("IsShare") private val IsShare : Boolean = false,
        @SerializedName("CanComment") private val CanComment : Boolean = false,
        @SerializedName("CanLike") private val CanLike : Boolean = false) {


}
