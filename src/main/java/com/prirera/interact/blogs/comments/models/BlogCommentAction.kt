/*
 * Gson-mapped record of one action on a blog comment, holding the acting person's id and name and
 * a date string, each read from its annotated JSON key.
 */
package com.prirera.interact.blogs.comments.models

import com.google.gson.annotations.SerializedName

data class BlogCommentAction(@SerializedName("ActionId")
                             private val actionId: Int,

                             @SerializedName("PersonId")
                             private val personId: Int,

                             @SerializedName("PersonName")
                             private val personName: String,

                             @SerializedName("Date")
                             private val date: String)
