package com.prirera.interact.composerPostText.models

import com.google.gson.annotations.SerializedName

/**
 * Request body of a reply to a blog comment: the post's id, the reply text and the actionId of
 * the comment replied to.
 */
class BlogPostCommentReplyBody(
    @SerializedName("TargetId")
    val targetId: Int,

    @SerializedName("Data")
    val data: String,

    @SerializedName("ParentId")
    val parentId: Int
)
