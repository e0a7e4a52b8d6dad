package com.prirera.interact.events

import com.prirera.interact.models.TimelineItem

/**
 * Posted when a timeline item's likes or comments change; item is the updated item.
 */
class TimelineItemChangedEvent(val item: TimelineItem, val reason: Type) {
    enum class Type {
        LikeChange,
        CommentChange
    }
}
