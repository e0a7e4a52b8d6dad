/*
 * Binds timeline entries for a home widget into list rows, covering likes, media grids, document
 * attachments, a post-options sheet and an add-post button. Other screens reach the adapter
 * through the Otto bus: BusListener is registered when the adapter attaches to a RecyclerView and
 * unregistered on detach, and while registered it swaps changed items, removes deleted ones and
 * inserts pending preview rows. The current person's id is written both by an async fetch in init
 * and from the cached person on attach, and the latest write decides which rows show the options
 * control. Deleting a post posts a deletion event first and a refresh event once the request
 * completes.
 */
package com.prirera.interact.home.adapter

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.android.material.button.MaterialButton
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.ComposerPostTextActivity
import com.prirera.interact.activities.TimelinePostExpandedActivity
import com.prirera.interact.composerPostText.ComposerPostTextState
import com.prirera.interact.events.PostPreviewEvent
import com.prirera.interact.events.TimelineItemChangedEvent
import com.prirera.interact.events.TimelineItemDeletedEvent
import com.prirera.interact.events.TimelineWidgetRefreshEvent
import com.prirera.interact.extensions.containsDocumentItems
import com.prirera.interact.extensions.containsMediaItems
import com.prirera.interact.extensions.likesAndComments
import com.prirera.interact.helpers.AssetsHelper
import com.prirera.interact.helpers.DeviceHelper
import com.prirera.interact.helpers.EventHandler
import com.prirera.interact.helpers.FilesHelper
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.PopupHelper
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.helpers.TimelineAttachmentsHelper
import com.prirera.interact.interfaces.IDownloadResultReceiver
import com.prirera.interact.interfaces.IPersonService
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.interfaces.ITimelineLikesAndCommentsService
import com.prirera.interact.models.TimelineItem
import com.prirera.interact.models.Widget
import com.prirera.interact.models.timeline.DeleteTimelinePost
import com.prirera.interact.models.timeline.TimelineHeaderItem
import com.prirera.interact.models.timeline.TimelinePreviewItem
import com.prirera.interact.timeline.MediaGridAdapter
import com.prirera.interact.views.BottomSheetDialogFullHeight
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

/**
 * Entries in items are addressed by list index, while adapter positions are shifted by
 * getHeaderCount() when hasHeaders() is true; the bus handlers convert between the two before
 * notifying.
 */
open class TimelineWidgetAdapter(
    val activity: Activity,
    showBroadcastBanner: Boolean
) : WidgetAdapter(activity, showBroadcastBanner) {

    /**
     * Convenience constructor that leaves the broadcast banner off.
     */
    constructor(activity: Activity) : this(activity, false)

    /**
     * One bus serves both directions: busListener receives item events through it, and deletePost
     * posts deletion and refresh events on it.
     */
    val bus = ServiceLocator.Instance.require(Bus::class.java)
    /**
     * Null until a person is known; while null, onBindViewHolder hides the options view on every
     * row.
     */
    private var currentPersonId: Int? = null
    /**
     * A single listener instance is kept so that register and unregister act on the same object.
     */
    private val busListener = BusListener()

    /**
     * When the async fetch succeeds, every row is rebound so the options view can appear on the
     * person's own posts.
     */
    init {
        ServiceLocator.Instance.require(IPersonService::class.java)
            .fetchCurrentPerson().onSuccess {
                currentPersonId = it.result.id
                notifyDataSetChanged()
            }
    }

    /**
     * Handed to the document attachment helper in onBindViewHolder for downloads started from a
     * row.
     */
    private val downloadResultReceiver: IDownloadResultReceiver =
        TimelineAttachmentsHelper.DownloadResultReceiver(activity)

    private fun openComposer() {
        val intent = Intent(activity, ComposerPostTextActivity::class.java)
        // The state travels as the enum constant's name, so the composer has to read it back by
        // name.
        intent.putExtra("UI_state", ComposerPostTextState.TimelinePost.name)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(intent, null)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        bus.register(busListener)
        // Overwrites the id with the cached person, which may be null; a later success of the init
        // fetch sets it again.
        currentPersonId = ServiceLocator.Instance.require(IPersonService::class.java)
            .currentPerson?.id
    }

    /**
     * The only customisation is wiring the add-post button inside the widget's own view.
     */
    override fun setupCustomisation(widgetViewHolder: WidgetsAdapter.WidgetViewHolder, widget: Widget, widgetsAdapter: WidgetsAdapter) {
        bindAddPostButton(widgetViewHolder.view)
    }

    /**
     * Inner class so the handlers can read and mutate the adapter's items and send notifications.
     */
    inner class BusListener {
        @Subscribe
        fun onLikeChanged(e: TimelineItemChangedEvent) {
            // Unknown ids are ignored. Example: with hasHeaders() true, a header count of 1 and
            // the item at list index 3, slot 3 is replaced and adapter position 4 is refreshed.
            val itemIndex = indexOfId(e.item.id)
            if (itemIndex >= 0) {
                val adjustedIndex = itemIndex + if (hasHeaders()) getHeaderCount() else 0
                items[itemIndex] = e.item
                notifyItemChanged(adjustedIndex)
            }
        }

        @Subscribe
        fun onPostDeleted(e: TimelineItemDeletedEvent) {
            val itemIndex = indexOfId(e.item.id)
            if (itemIndex > -1) {
                val timelineItem = items[itemIndex] as TimelineItem
                // The row is removed only when isDuplicateOf matches the stored item, not on an id
                // match alone.
                if (e.isDuplicateOf(timelineItem)) {
                    val adjustedIndex = itemIndex + if (hasHeaders()) getHeaderCount() else 0

                    items.removeAt(itemIndex)
                    notifyItemRemoved(adjustedIndex)
                    // Runs after the removal notification; rows after the gap are rebound.
                    // Example: 6 items, removing index 2 leaves 5, so 5 - 2 = 3 rows from the
                    // adjusted position are refreshed. Nothing is posted when recyclerView is
                    // null.
                    recyclerView?.post {
                        notifyItemRangeChanged(adjustedIndex, items.size - itemIndex)
                    }
                }
            }
        }

        /**
         * 1 when the first entry is a header item, so previews land below it; 0 otherwise,
         * including on an empty list.
         */
        private val headerOffset: Int
            get() = if (items.isNotEmpty() && items[0] is TimelineHeaderItem) 1 else 0

        @Subscribe
        fun onPreviewPost(e: PostPreviewEvent) {
            val person = ServiceLocator.Instance.require(IPersonService::class.java).currentPerson
            val timelinePostPreview = TimelinePreviewItem(e.postText)
            timelinePostPreview.attachments = e.attachments
            // Without a current person the empty asset id 0 shows the silhouette placeholder.
            timelinePostPreview.assetId = person?.assetId ?: 0

            // Read once so the list index and the adapter position both come from the same value.
            // Example: a header item at index 0 and a header count of 1 put the preview at list
            // index 1 and adapter position 2.
            val headerOffset = headerOffset
            val positionStart = headerOffset + if (hasHeaders()) getHeaderCount() else 0
            items.add(headerOffset, timelinePostPreview)
            notifyItemInserted(positionStart)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Pairs with the register call in onAttachedToRecyclerView; without it the bus would keep
        // delivering events to this adapter.
        bus.unregister(busListener)
    }

    /**
     * Linear scan for the first entry with a matching id, returning its list index (not an adapter
     * position) or -1; every entry is cast to TimelineItem.
     */
    fun indexOfId(id: String): Int {
        var index = 0
        items.forEach {
            if ((it as TimelineItem).id == id) {
                return index
            }
            index++
        }
        return -1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as WidgetAdapter.ItemViewHolder
        val wItem = items[position] as TimelineItem

        holder.getTitleView()?.text = wItem.compiledNotification
        holder.getCountView()?.text = StringHelper.getRelativeTime(StringHelper.parseUtcDate(wItem.dateTimeOccurred))
        holder.getNameView()?.text = wItem.actorTitle
        val size = 5
        // Falls back to the silhouette drawable for the avatar.
        ImageHelper.loadAssetImage(
            holder.getAvatarView(),
            wItem.assetId,
            size,
            R.drawable.person_silhouette
        )

        // The HTML action text is flattened to a plain string; a blank result hides the summary so
        // it takes no space.
        val actualSummary = StringHelper.fromHtml(wItem.actionText).toString()
        holder.getSummaryView()?.text = StringHelper.toPlainSpannable(actualSummary)
        holder.getSummaryView()?.visibility = if (StringHelper.isBlank(actualSummary)) View.GONE else View.VISIBLE

        // Preview rows return here after the shared text fields are set, so the like, media,
        // attachment and options code below never runs for them.
        if (items[position] is TimelinePreviewItem) {
            // render a preview item instead
            return bindPreviewItem(holder, items[position] as TimelinePreviewItem)
        } else {
            // not a preview item!
            holder.getPendingOverlay()?.visibility = View.GONE
        }

        val extraMark = wItem.likesAndComments()

        holder.getExtraView()?.text = extraMark
        // don't take up space on display if there is no comment or like set
        holder.getExtraView()?.visibility = if(StringHelper.isBlank(extraMark))
            View.GONE
        else
            View.VISIBLE

        // Visibility, click handler and activated state are all reset on each bind because holders
        // are recycled between items.
        holder.getLikeView()?.visibility = if (wItem.canLike) View.VISIBLE else View.GONE
        holder.getLikeView()?.setOnClickListener { toggleLike(wItem) }
        holder.getLikeView()?.isActivated = wItem.isLikedByMe

        // Liked rows take the tenant accent colour, or no tint when tenant colours aren't loaded;
        // other rows are tinted branding grey.
        if(holder.getLikeView()!!.isActivated) {
            ImageViewCompat.setImageTintList(holder.getLikeView()!!,
                ServiceLocator.Instance
                    .require(ITenantInformationService::class.java)
                    .tenantInfo
                    ?.tenantColors
                    ?.let { ColorStateList.valueOf(it.accentColor) }
            )
        } else {
            ImageViewCompat.setImageTintList(holder.getLikeView()!!, ColorStateList.valueOf(
                ContextCompat.getColor(activity, R.color.branding_grey)
            ))
        }

        holder.setLiked(wItem.isLikedByMe)
        // assemble attachments into list from resultant data

        if (wItem.containsMediaItems()) {
            holder.getMediaRecyclerView()!!.visibility = View.VISIBLE

            // containsMediaItems decides whether the grid shows, but only raster-image files go
            // into it; a new MediaGridAdapter is built on every bind.
            val mediaFiles = wItem.files.orEmpty().filter {
                FilesHelper.isRasterImageFile(it.extension)
            }

            val adapter = MediaGridAdapter(getContext(), mediaFiles, wItem)

            // Two-column grid in which each cell's span comes from the media adapter's own lookup.
            val gridLayoutManager = GridLayoutManager(getContext(), 2)
            gridLayoutManager.spanSizeLookup = adapter.getSpanSizeLookup()
            holder.getMediaRecyclerView()!!.layoutManager = gridLayoutManager

            holder.getMediaRecyclerView()!!.adapter = adapter

            // make sure collapsed text will not take too much space
            holder.getSummaryView()?.maxLines = 5

        } else {
            holder.getMediaRecyclerView()!!.visibility = View.GONE

            // make sure collapsed text has enough lines to be worth expanding
            holder.getSummaryView()?.maxLines = 10
        }

        if (wItem.containsDocumentItems()) {
            holder.getAttachmentsLayout()!!.visibility = View.VISIBLE
            // The number of documents shown at first is capped by the
            // maxDocumentAttachmentsToInitiallyDisplay resource.
            TimelineAttachmentsHelper.showTimelineAttachments(
                activity, holder.getAttachmentsLayout()!!, holder.getShowAllCard()!!, holder.getSeeAllText()!!, wItem.files,
                activity.resources.getInteger(R.integer.maxDocumentAttachmentsToInitiallyDisplay),
                downloadResultReceiver)
            holder.getShowAllCard()?.setOnClickListener { v ->
                val intent = Intent(getContext(), TimelinePostExpandedActivity::class.java)
                // The item bound to this row is serialized at click time.
                intent.putExtra("POST_ITEM", AssetsHelper.toJson(wItem))
                // Asks the expanded post screen to scroll straight to the document attachments.
                intent.putExtra("SCROLL_TO_DOCUMENT_ATTACHMENTS", true)
                v?.context?.startActivity(intent)
            }
        } else {
            // Both views are hidden so a recycled row doesn't keep the previous item's
            // attachments.
            holder.getAttachmentsLayout()!!.visibility = View.GONE
            holder.getShowAllCard()!!.visibility = View.GONE
        }
        startContinuousAlphaAnimation(holder.getTitleView())

        // Shown only when the post's actorId equals the known current person id.
        holder.getOptionsView()?.visibility =
            if (currentPersonId == null || currentPersonId != wItem.actorId)
                View.GONE
            else
                View.VISIBLE
    }

    /**
     * Preview rows show the pending overlay and hide likes and counts. Attachments are split by
     * raster-image extension into the media grid and the document list. A SecurityException stops
     * binding partway and keeps the visibility set up to that point.
     */
    private fun bindPreviewItem(holder: WidgetAdapter.ItemViewHolder, item: TimelinePreviewItem) {
        // preview items do not have the same interactive controls
        holder.getLikeView()?.visibility = View.GONE
        holder.getExtraView()?.visibility = View.GONE
        holder.getPendingOverlay()?.visibility = View.VISIBLE
        holder.getMediaRecyclerView()!!.visibility = View.GONE
        holder.getAttachmentsLayout()!!.visibility = View.GONE

        // bind attachments
        if(item.attachments.isNotEmpty()) {
            try {
                // bind attached images
                val mediaFiles = item.attachments.filter {
                    FilesHelper.isRasterImageFile(it.extension)
                }
                if(mediaFiles.isNotEmpty()) {
                    holder.getMediaRecyclerView()!!.visibility = View.VISIBLE

                    val adapter = MediaGridAdapter(getContext(), mediaFiles, item)

                    val gridLayoutManager = GridLayoutManager(getContext(), 2)
                    gridLayoutManager.spanSizeLookup = adapter.getSpanSizeLookup()
                    holder.getMediaRecyclerView()!!.layoutManager = gridLayoutManager
                    holder.getMediaRecyclerView()!!.adapter = adapter

                    // make sure collapsed text will not take too much space
                    holder.getSummaryView()?.maxLines = 5
                } else {
                    holder.getMediaRecyclerView()!!.visibility = View.GONE
                    // make sure collapsed text has enough lines to be worth expanding
                    holder.getSummaryView()?.maxLines = 10
                }

                // bind attached documents
                val documentFiles = item.attachments.filter {
                    !FilesHelper.isRasterImageFile(it.extension)
                }
                if(documentFiles.isNotEmpty()) {
                    TimelineAttachmentsHelper.showFileAttachments(
                        activity,
                        holder.getAttachmentsLayout()!!,
                        holder.getShowAllCard()!!,
                        holder.getSeeAllText()!!,
                        documentFiles,
                        activity.resources.getInteger(R.integer.maxDocumentAttachmentsToInitiallyDisplay)
                    )
                }
            } catch(e: SecurityException) {
                // File cannot be read!
            }
        }
    }

    override fun onItemViewClicked(source: View, position: Int) {
        // Pending previews have no options sheet.
        if (items[position] is TimelinePreviewItem) {
            return
        }

        val item = items[position] as TimelineItem
        // The sheet is themed with AppTheme regardless of the context's own theme.
        val contextThemeWrapper = ContextThemeWrapper(getContext(), R.style.AppTheme)

        // Inflated against recyclerView for layout params only; the view isn't attached to it.
        val postOptionsDialogView = LayoutInflater.from(contextThemeWrapper).inflate(
            R.layout.bottom_dialog_post_options,
            recyclerView,
            false
        )
        val dialog = BottomSheetDialogFullHeight(
            contextThemeWrapper, postOptionsDialogView
        )

        dialog.show()

        val deleteButton: MaterialButton = postOptionsDialogView.findViewById(R.id.action_delete)

        // The sheet is dismissed first, and the post is deleted only after the confirmation
        // message's callback runs.
        deleteButton.setOnClickListener {
            dialog.dismiss()
            val message = getContext().getString(R.string.timeline_delete_post_confirm)
            PopupHelper.showMessage(getContext(), message) {
                deletePost(item)
            }
        }
    }

    /**
     * This adapter's own BusListener also receives the deletion event, so the row drops from this
     * list whenever isDuplicateOf matches.
     */
    private fun deletePost(item: TimelineItem) {
        // The deletion event is posted before the request, so listening adapters drop the row
        // straight away. The refresh of all timeline widgets is posted from the callback given to
        // continueWith.
        bus.post(TimelineItemDeletedEvent(item))

        // The item id is passed to the request as a string.
        DeleteTimelinePost().get(item.id.toString())
            .continueWith {
                // refresh all timeline widgets to reflect changes
                bus.post(TimelineWidgetRefreshEvent(TimelineWidgetRefreshEvent.Sender.RefreshAll))
            }
    }

    /**
     * The action control opens the profile of the item's actor.
     */
    override fun onActionClicked(position: Int) {
        val wItem = items[position] as TimelineItem
        EventHandler.openPersonProfile(wItem.actorId, getContext())
    }

    /**
     * The item isn't changed here; the current isLikedByMe only chooses between the unlike and
     * like calls.
     */
    private fun toggleLike(item: TimelineItem) {
        val service = ServiceLocator.Instance
            .require(ITimelineLikesAndCommentsService::class.java)

        if(item.isLikedByMe) {
            service.unlikeItem(item)
        } else {
            service.likeItem(item)
        }
    }

    fun bindAddPostButton(layout: View) {
        val addPost = layout.findViewById<MaterialButton>(R.id.widget_timeline_add_post)
        addPost?.setOnClickListener {
            openComposer()
        }
        // In right-to-left layouts the icon goes on the left, otherwise on the right, so it sits
        // after the label in both directions.
        if(DeviceHelper.isRtl())
            addPost.setCompoundDrawablesWithIntrinsicBounds(R.drawable.add_button_timeline_black, 0, 0, 0)
        else
            addPost.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.add_button_timeline_black, 0)

        // Uses the tenant accent colour, or clears the tint when tenant colours aren't loaded.
        addPost.compoundDrawableTintList = ServiceLocator.Instance
            .require(ITenantInformationService::class.java)
            .tenantInfo
            ?.tenantColors
            ?.let { ColorStateList.valueOf(it.accentColor) }
    }

    /**
     * Every row uses the timeline cell layout, so its layout id serves as the one view type.
     */
    override fun getViewType(position: Int): Int {
        return R.layout.widget_timeline_cell
    }
}
