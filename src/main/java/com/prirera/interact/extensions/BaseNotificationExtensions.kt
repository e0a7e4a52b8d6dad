/*
 * Compares two notification lists by passing id-sorted copies of each to hasSameContents.
 */
package com.prirera.interact.extensions

import com.prirera.interact.broadcasts.blockingnotifications.model.BaseNotification

fun List<BaseNotification>.contentsMatchAnyOrder(other: List<BaseNotification>): Boolean
    = (other.sortedBy { it.id }).hasSameContents(
        this.sortedBy { it.id }
    )
