/*
 * Event object holding a blog comment; its enum offers only CommentReplyChange.
 */
package com.prirera.interact.events

import com.prirera.interact.blogs.comments.models.BlogComment

class BlogPostCommentReplyChangedEvent(
    val blogComment: BlogComment,
    type: Type
) {
    enum class Type {
        CommentReplyChange
    }
}
