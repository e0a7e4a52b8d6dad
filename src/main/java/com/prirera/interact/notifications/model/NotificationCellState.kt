/*
 * Holds the display data for one notification row; isPlaceholder marks rows that carry no real
 * content.
 */
package com.prirera.interact.notifications.model

import com.prirera.interact.notifications.NotificationType
import java.util.Date

/**
 * personName, text and isRead are var, so they can change after creation and with them the results
 * of equals and hashCode.
 */
data class NotificationCellState(
        val notificationId: String?,
        var personName: String?,
        var text: String?,
        val date: Date?,
        val title: String?,
        val summary: String?,
        val avatarId: Int,
        val type: NotificationType?,
        val webLink: String?,
        var isRead: Boolean,
        val isPlaceholder: Boolean) {

    /**
     * Builds a placeholder with an empty id, avatarId 0 and unread, and every other field null.
     */
    constructor(): this("", null, null,null,null,
            null,0,null,null,false, true )

    /**
     * Builds a real row: type must be non-null here and isPlaceholder is always false.
     */
    constructor(
            notificationId: String?,
            personName: String?,
            text: String?,
            date: Date?,
            title: String?,
            summary: String?,
            avatarId: Int,
            type: NotificationType,
            webLink: String?,
            isRead: Boolean): this(notificationId, personName, text, date, title, summary, avatarId, type,
            webLink, isRead, false)
}
