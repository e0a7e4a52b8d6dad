/*
 * Builds a TimelineItem from post text alone, with its title and author taken from string
 * resources, its time set to the current UTC moment and its files list empty.
 */
package com.prirera.interact.models.timeline

import android.content.Context
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.models.TimelineItem
import java.io.File

class TimelinePreviewItem(postText: String) : TimelineItem() {
    /**
     * Files attached to the post are held here, apart from the inherited files list, which stays
     * empty.
     */
    var attachments: List<File> = listOf()

    init {
        // The Context needed for the string resources comes from the IContextService held by
        // ServiceLocator, so that service must be available when this is built.
        val context: Context = ServiceLocator.Instance.require(IContextService::class.java).context
        compiledNotification = context.getString(R.string.timeline_post_preview_title)
        actorTitle = context.getString(R.string.timeline_post_preview_author)
        dateTimeOccurred = StringHelper.formatNowUtc()
        files = listOf()
        actionText = postText
    }

}
