/*
 * Gson-mapped record of one like on a blog comment, as listed in AdditionalData's likes.
 */
package com.prirera.interact.blogs.comments.models

import com.google.gson.annotations.SerializedName

/**
 * Only personId can be read outside the class; the name and date are private.
 */
data class BlogCommentLike (@SerializedName("PersonId")
                            val personId: Int,

                            @SerializedName("PersonName")
                            private val personName: String,

                            @SerializedName("Date")
                            private val date: String)
