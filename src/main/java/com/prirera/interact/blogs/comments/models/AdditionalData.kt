/*
 * Holds what Gson parses from a blog comment's nested AdditionalData object: the likes, the
 * comment actions and the aggregate actor names.
 */
package com.prirera.interact.blogs.comments.models

import com.google.gson.annotations.SerializedName

/**
 * Gson fills each property from the JSON key named in its annotation.
 */
data class AdditionalData (@SerializedName("Likes")
                             val likes: List<BlogCommentLike>,

                           @SerializedName("CommentActions")
                           val commentActions: List<BlogCommentAction>,

                           @SerializedName("AggregateActors")
                             private val aggregateActors: List<String>)
