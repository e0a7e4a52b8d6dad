/*
 * A TimelineItem that carries only a header text, which serves as both its id and its content for
 * comparison.
 */
package com.prirera.interact.models.timeline

import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.interfaces.IComparable
import com.prirera.interact.models.TimelineItem

class TimelineHeaderItem(headerString: String) : TimelineItem() {

    val header: String = headerString

    /**
     * The id is the header text itself, and the empty setter drops writes so the two cannot drift
     * apart.
     */
    override var id: String get() {
        return header
    }

        set(value) { }

    /**
     * Only another header item can match, with the texts compared through StringHelper.isSameText.
     */
    override fun contentsEquals(other: IComparable): Boolean {
        if (other is TimelineHeaderItem) {
            return StringHelper.isSameText(other.header, header)
        }
        return false
    }

}
