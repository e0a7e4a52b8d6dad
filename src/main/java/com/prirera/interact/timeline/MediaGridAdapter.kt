/*
 * Shows a post's image and video attachments in a grid, capped at the count in the
 * maxImageVideoAttachmentsToInitiallyDisplay integer resource. Each view type is a layout resource
 * id, so onCreateViewHolder inflates whatever getItemViewType returns. When the capped count is
 * odd, hasHeroSpan makes the first cell a banner, and getSpanSizeLookup gives the grid's layout
 * manager a matching TimelineMediaSpan so that cell takes two spans. The last capped cell shows
 * how many attachments remain and opens the expanded post when tapped.
 */
package com.prirera.interact.timeline

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.activities.TimelinePostExpandedActivity
import com.prirera.interact.helpers.AssetsHelper
import com.prirera.interact.helpers.TimelineAttachmentsHelper
import com.prirera.interact.models.TimelineFile
import com.prirera.interact.models.TimelineItem
import java.io.File
import kotlin.math.min

/**
 * files may mix TimelineFile and File entries; any other type leaves the image unbound, and a null
 * list gives zero items.
 */
class MediaGridAdapter(
    val context: Context,
    private val files: List<Any>?,
    private val timelineItem: TimelineItem?
) : RecyclerView.Adapter<MediaGridAdapter.ViewHolder>() {

    private val maxInitialAttachments =
        context.resources.getInteger(R.integer.maxImageVideoAttachmentsToInitiallyDisplay)

    private val inflater = LayoutInflater.from(context)

    private val hasHeroSpan: Boolean

    /**
     * With a cap of 4, three files show three cells, so the flag is set; five files show four
     * cells, so it is not.
     */
    init {
        // With an odd number of shown items the first one spans both columns
        hasHeroSpan = min(maxInitialAttachments, files?.size ?: 0) % 2 == 1
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // A lone item gets the single layout; this test comes first because a count of one is
            // also odd and would otherwise pick the banner.
            position == 0 && 1 == itemCount -> R.layout.media_attachment_grid_item_single
            position == 0 && hasHeroSpan -> R.layout.media_attachment_grid_item_banner
            else -> R.layout.media_attachment_grid_item
        }
    }

    fun getSpanSizeLookup(): GridLayoutManager.SpanSizeLookup =
        TimelineMediaSpan(hasHeroSpan)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val attachments = files ?: return

        when (val item = attachments[position]) {
            is TimelineFile -> TimelineAttachmentsHelper.setupAttachmentPreview(
                context,
                holder.mediaImage,
                item,
                timelineItem?.files,
                position
            )
            is File -> TimelineAttachmentsHelper.loadFileThumbnail(holder.mediaImage, item)
        }

        // The last shown item carries the count of hidden attachments
        if (position + 1 == maxInitialAttachments && attachments.size > maxInitialAttachments) {
            // Example: with a cap of 4 and 10 attachments, position 3 shows 7, the six never shown
            // plus the one under this overlay.
            holder.showMoreView?.visibility = View.VISIBLE
            holder.showMoreView?.text =
                context.getString(
                    R.string.show_more,
                    attachments.size - (maxInitialAttachments - 1)
                )
            // The listener is set only when there is a post to serialize; it passes the post as
            // JSON under POST_ITEM and asks the expanded screen to scroll to its attachments.
            if (timelineItem != null) {
                holder.mediaImage.setOnClickListener {
                    val intent = Intent(context, TimelinePostExpandedActivity::class.java)
                    intent.putExtra(
                        "POST_ITEM",
                        AssetsHelper.toJson(timelineItem)
                    )
                    intent.putExtra("SCROLL_TO_MEDIA_ATTACHMENTS", true)
                    holder.mediaImage.context?.startActivity(intent)
                }
            }
        } else {
            // Hidden on every other cell so a recycled holder does not keep an earlier overlay.
            holder.showMoreView?.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(inflater.inflate(viewType, parent, false))
    }

    override fun getItemCount(): Int = min(maxInitialAttachments, files?.size ?: 0)

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Looked up as nullable, and every use goes through ?., so a layout without this view
        // still binds.
        val showMoreView =
            itemView.findViewById<TextView?>(R.id.showMoreImagesAndVideos)
        val mediaImage: ImageView =
            itemView.findViewById(R.id.mediaImageLarge)
    }

    /**
     * Must agree with hasHeroSpan, which getSpanSizeLookup passes in: two spans for position 0
     * when set, one span for every other case.
     */
    class TimelineMediaSpan(private val hero: Boolean) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return if (hero && position == 0) 2 else 1
        }
    }
}
