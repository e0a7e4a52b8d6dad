/*
 * Event holding a content item, built with a kind of LikeChange or CommentChange.
 */
package com.prirera.interact.events

import com.prirera.interact.models.ContentItem

class BlogPostItemChangedEvent(
    val contentItem: ContentItem,
    type: Type
) {
    enum class Type {
        LikeChange,
        CommentChange
    }
}
