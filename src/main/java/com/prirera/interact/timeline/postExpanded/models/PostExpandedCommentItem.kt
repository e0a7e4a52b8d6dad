package com.prirera.interact.timeline.postExpanded.models

import com.prirera.interact.interfaces.IComparable
import java.util.Date

/**
 * A comment row of the expanded post. totalCount is the number of comments on the post, shown
 * above the first comment only (0 on the others). Likes are read from and written to the comment.
 */
class PostExpandedCommentItem(
    val comment: TimelineComment,
    val totalCount: Int
) : IComparable {

    /**
     * Whether the current user likes the comment: as the server sent it, then as changed from this
     * screen.
     */
    var isLikedByMe: Boolean = comment.isLikedByMe

    val actionId: Int
        get() = comment.actionId

    val actionText: String?
        get() = comment.actionText

    val actorId: Int
        get() = comment.actorId

    val actorTitle: String?
        get() = comment.actorTitle

    val assetId: Int
        get() = comment.assetId

    val dateTimeOccurred: Date
        get() = comment.dateTimeOccurred

    var likes: Int
        get() = comment.likes
        set(value) {
            comment.likes = value
        }

    override val id: String
        get() = comment.id

    override fun contentsEquals(other: IComparable): Boolean {
        if (other !is PostExpandedCommentItem) return false
        return isLikedByMe == other.isLikedByMe
                && totalCount == other.totalCount
                && comment.contentsEquals(other.comment)
    }
}
