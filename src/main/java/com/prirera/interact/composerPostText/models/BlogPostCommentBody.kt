package com.prirera.interact.composerPostText.models

import com.google.gson.annotations.SerializedName

/**
 * Request body of a new comment on a blog post: the post's id and the comment text.
 */
class BlogPostCommentBody(
    @SerializedName("TargetId")
    val targetId: Int,

    @SerializedName("Data")
    val data: String
)
