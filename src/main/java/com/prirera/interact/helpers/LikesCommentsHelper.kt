/*
 * Builds localized like, comment and reply count strings from plural resources. summarize and the
 * two item helpers go through buildSummary, which appends the likes text, then a separator, then
 * the comments text. Each count passes through formatCount, which keeps it as plain digits below
 * 1000 or when exact output is asked for, and otherwise shortens it in the default locale's
 * compact form. Nothing is stored between calls; a Context or Resources supplies the strings.
 */
package com.prirera.interact.helpers

import android.content.Context
import android.content.res.Resources
import android.icu.text.CompactDecimalFormat
import com.prirera.interact.R
import com.prirera.interact.models.ContentItem
import com.prirera.interact.models.TimelineItem
import java.util.Locale

object LikesCommentsHelper {

    /**
     * Always passes expandThousands as false, so counts from 1000 up are compacted.
     */
    fun summarize(likes: Int, comments: Int, context: Context, lineBreak: Boolean): String {
        return buildSummary(likes, comments, context, lineBreak, false)
    }

    fun appendLikes(likes: Int, context: Context, text: String, exact: Boolean): String {
        var t = text
        t += context.resources.getQuantityString(
            R.plurals.likes_count,
            likes,
            formatCount(likes, exact)
        )
        return t
    }

    /**
     * For 1500 likes and 3 comments with lineBreak false and expandThousands false, this yields
     * the likes plural filled with the compact form of 1500, then " • ", then the comments plural
     * filled with "3".
     */
    fun buildSummary(
        likes: Int, comments: Int, context: Context, lineBreak: Boolean, expandThousands: Boolean
    ): String {
        var summary = ""
        summary = appendLikes(likes, context, summary, expandThousands)
        summary = appendComments(
            comments,
            context,
            summary + if (lineBreak) "\r\n" else " • ",
            expandThousands
        )
        return summary
    }

    fun summarizeContent(item: ContentItem, context: Context): String {
        return summarize(
            item.likeCount,
            item.commentCount,
            context,
            false
        )
    }

    fun summarizeTimeline(item: TimelineItem, context: Context): String {
        return summarize(
            item.likeCount,
            item.commentCount,
            context,
            false
        )
    }

    fun appendComments(comments: Int, context: Context, text: String, exact: Boolean): String {
        var s = text
        s += context.resources.getQuantityString(
            R.plurals.comments_count,
            comments,
            formatCount(comments, exact)
        )
        return s
    }

    /**
     * Zero uses a separate non-plural string, still given "0" as its format argument; any other
     * count uses the replies plural.
     */
    fun repliesLabel(count: Int, resources: Resources): String {
        return if (count == 0)
            resources.getString(R.string.no_replies, formatCount(count, false))
        else
            resources.getQuantityString(R.plurals.replies_count, count, formatCount(count, false))
    }

    /**
     * 999 gives "999". 1500 with exact false gives the default locale's short compact form, such
     * as "1.5K" in English. Negative counts are below 1000 and so stay as plain digits.
     */
    private fun formatCount(count: Int, exact: Boolean): String {
        return if (count < 1000 || exact) {
            count.toString()
        } else
            CompactDecimalFormat.getInstance(
                Locale.getDefault(),
                CompactDecimalFormat.CompactStyle.SHORT
            ).format(count)
    }
}
