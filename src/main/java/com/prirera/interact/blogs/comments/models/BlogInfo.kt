/*
 * Holds the paging totals, limit and offset that Gson reads from BlogComments' "Info" object.
 */
package com.prirera.interact.blogs.comments.models

import com.google.gson.annotations.SerializedName

data class BlogInfo (
        @SerializedName("TotalResults")
        val totalResults: Int,
        @SerializedName("Limit")
        val limit: Int,
        @SerializedName("Offset")
        val offset: Int
)
