/*
 * Event wrapping a deleted timeline item, with a check for whether another item matches it.
 */
package com.prirera.interact.events

import com.prirera.interact.models.TimelineItem

class TimelineItemDeletedEvent(val item: TimelineItem) {

    /**
     * Items match only when id, compiled notification and occurrence time are all equal; any one
     * difference makes them distinct.
     */
    fun isDuplicateOf(item2: TimelineItem): Boolean {
        return this.item.id == item2.id
                && this.item.compiledNotification == item2.compiledNotification
                && this.item.dateTimeOccurred == item2.dateTimeOccurred
    }

}
