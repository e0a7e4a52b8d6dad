/*
 * Backs the RecyclerView of one expanded timeline post: the post itself sits at index 0, followed
 * by its attachment rows, a likes row and then the comment rows. getViewType returns a layout
 * resource id as the view type. onCreateViewHolder inflates that same id and picks the matching
 * holder. onBindViewHolder dispatches on the item's class to a private bind method. Several
 * methods cast items[0] to TimelineItem, so the list must be non-empty and start with the post
 * before any row is bound. setCurrentPersonId should be called before comments bind, because it
 * decides which comments show their options view.
 */
package com.prirera.interact.timeline.postExpanded.adapter

import android.app.Activity
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import bolts.Continuation
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.adapters.BaseMvpAdapter
import com.prirera.interact.extensions.containsDocumentItems
import com.prirera.interact.extensions.isThisTheLastMediaItem
import com.prirera.interact.helpers.EventHandler
import com.prirera.interact.helpers.FilesHelper
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.LikesCommentsHelper
import com.prirera.interact.helpers.LinkSpan
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.helpers.TenantLinkMovementMethod
import com.prirera.interact.helpers.TimelineAttachmentsHelper
import com.prirera.interact.interfaces.IComparable
import com.prirera.interact.interfaces.IDownloadResultReceiver
import com.prirera.interact.interfaces.IPersonService
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.interfaces.ITimelineLikesAndCommentsService
import com.prirera.interact.models.Person
import com.prirera.interact.models.TimelineFile
import com.prirera.interact.models.TimelineItem
import com.prirera.interact.timeline.models.AttachmentDocumentViewHolder
import com.prirera.interact.timeline.postExpanded.adapter.viewholders.TimelinePostViewHolder
import com.prirera.interact.timeline.postExpanded.interfaces.ITimelinePostExpandedPresenter
import com.prirera.interact.timeline.postExpanded.models.PostExpandedAttachmentItem
import com.prirera.interact.timeline.postExpanded.models.PostExpandedCommentItem
import com.prirera.interact.timeline.postExpanded.models.PostExpandedLikesItem

/**
 * The activity supplies resources and is the context for navigation and attachment helpers. The
 * presenter receives author taps and is handed to the likes and comment holders. The download
 * receiver is only passed on to document attachment binding.
 */
class PostExpandedAdapter(private val activity: Activity,
                          private val presenter: ITimelinePostExpandedPresenter,
                          private val iDownloadResultReceiver: IDownloadResultReceiver)
    : BaseMvpAdapter<IComparable>() {

    private val tag = "PostExpandedAdapter"

    /**
     * The values of recipientTypeId that createTitleSpannable handles specially; any other value
     * falls to its link-navigation branch.
     */
    private val typePersonAction = 1
    private val typeTitleOnly = 3

    /**
     * One shared movement-method instance is set on the title, summary and comment text views, so
     * link spans in them react to taps.
     */
    private val linkMovementMethod: TenantLinkMovementMethod = TenantLinkMovementMethod.getInstance()
    /**
     * Looked up once when the adapter is constructed and reused for every comment like or unlike.
     */
    private val likesAndCommentsService: ITimelineLikesAndCommentsService = ServiceLocator.Instance.require(ITimelineLikesAndCommentsService::class.java)
    /**
     * The signed-in person's id; -1 means none is known, so no comment shows its options. It is
     * compared with a comment's actorId, not with an adapter position.
     */
    private var currentPersonId: Int = -1

    /**
     * Handed to PostLikesViewHolder as a function reference, so the holder reads the post's
     * current likeCount on each call instead of a copied value.
     */
    private fun hasLikesItem(): Boolean {
        return (items[0] as TimelineItem).likeCount > 0
    }

    /**
     * Branch order matters: the post is matched first, then attachments split by
     * isSupportedMediaFile. Any item that matches none of the branches, a null entry included,
     * gets the comment layout.
     */
    override fun getViewType(position: Int): Int {
        val item = items[position]

        if (item is TimelineItem) {
            return R.layout.view_timelinedetail_post
        } else if (item is PostExpandedAttachmentItem && item.isSupportedMediaFile) {
            return R.layout.view_timelinedetail_attachment_media_viewholder_item
        } else if (item is PostExpandedAttachmentItem && !item.isSupportedMediaFile) {
            return R.layout.view_timelinedetail_attachment_document_viewholder_item
        } else if (item is PostExpandedLikesItem) {
            return R.layout.view_timelinedetail_likes
        } else {
            return R.layout.view_timelinedetail_comment
        }
    }

    /**
     * Only stores the id and does not notify, so rows that are already bound keep their options
     * visibility until they are rebound.
     */
    fun setCurrentPersonId(personId: Int){
        this.currentPersonId = personId;
    }

    /**
     * For person recipients, the recipient title is left unlinked when it is the signed-in person,
     * since compiledNotification is used as plain text. When the recipient is anyone else, the
     * title links to that person's profile. Type 3 links open the timeline item. Every other type
     * links to recipientLink, or to an empty string when it is null.
     */
    private fun createTitleSpannable(timelineItem: TimelineItem): SpannableStringBuilder {

        return when (timelineItem.recipientTypeId) {
            typePersonAction -> {
                val currentPerson: Person? = ServiceLocator.Instance.require(IPersonService::class.java).currentPerson
                if (currentPerson?.id == timelineItem.recipientId) {
                    SpannableStringBuilder(timelineItem.compiledNotification)
                } else {
                    //if target recipient is person - navigate to person profile
                    buildNotificationText(timelineItem) {
                        EventHandler.openPersonProfile(timelineItem.recipientId, activity)
                    }
                }
            }
            typeTitleOnly -> {
                buildNotificationText(timelineItem) {
                    EventHandler.openTimelineItem(timelineItem)
                }
            }
            else -> {
                //if notification has link - navigate to link url
                buildNotificationText(timelineItem) {
                    EventHandler.navigateToUrl(timelineItem.recipientLink ?: "", activity)
                }
            }
        }
    }


    /**
     * The post's files drive two position calculations below; a null files list is treated as
     * empty. Null entries in items are skipped, so their holder is left with whatever it last
     * showed.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val files = (items[0] as TimelineItem).files ?: ArrayList()
        if (items[position] != null) {
            if (items[position] is TimelineItem) {
                this.bindBody(holder, items[position] as TimelineItem)
            } else if (items[position] is PostExpandedAttachmentItem && (items[position] as PostExpandedAttachmentItem).isSupportedMediaFile) {

                // Media rows are numbered among raster image files only. For example, with files
                // [pdf, jpg, png], the png row gets index 1. indexOf gives -1 when this row's file
                // is not among them.
                val attachmentMediaItems = ArrayList<TimelineFile>()
                files.forEach {
                    if (FilesHelper.isRasterImageFile(it.extension)) {
                        attachmentMediaItems.add(it)
                    }
                }

                val index = attachmentMediaItems.indexOf((items[position] as? PostExpandedAttachmentItem)?.timelineFile)
                this.bindMediaAttachment(holder, items[position] as PostExpandedAttachmentItem, index)
            } else if (items[position] is PostExpandedAttachmentItem && !(items[position] as PostExpandedAttachmentItem).isSupportedMediaFile) {
                this.bindDocumentAttachment(holder, items[position] as PostExpandedAttachmentItem)
            } else if (items[position] is PostExpandedLikesItem) {
                this.bindLikes(holder, items[position] as PostExpandedLikesItem)
            } else {
                //if no attachment items - comment section starts at position 2
                // user likes item - 1 (zero based + 1) -> 1 extra
                var commentsSectionStartPosition = 2
                //if attachments are presented - comments section starts after attachments
                if (files.isNotEmpty()) {
                    //user likes item - 1 (zero based + 1) -> 1 extra item for likes
                    commentsSectionStartPosition = files.size + 1 + 1
                }
                // Only the first comment row shows the total-comments header.
                val hasTopNumberOfTotalComments = position == commentsSectionStartPosition
                this.bindPostComment(holder, items[position] as PostExpandedCommentItem, position, hasTopNumberOfTotalComments)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return this.getViewType(position)
    }

    /**
     * Fills the {ActorTitle}, {Verb}, {LocationTitle} and {RecipientTitle} placeholders of
     * notificationText through StringHelper.applyRegions. Only the recipient region carries a
     * LinkSpan, built with the tenant accent color and clickAction. When tenant info or its colors
     * are missing, that region is given a null span.
     */
    private fun buildNotificationText(timelineItem: TimelineItem, clickAction: Runnable): SpannableStringBuilder {
        val regions = ArrayList<StringHelper.Region>()

        regions.add(StringHelper.Region("{ActorTitle}", timelineItem.actorTitle))
        regions.add(StringHelper.Region("{Verb}", timelineItem.verb))
        regions.add(StringHelper.Region("{LocationTitle}", timelineItem.locationTitle))

        val recipientTitle = timelineItem.recipientTitle
        val tenantInformationService = ServiceLocator.Instance.require(ITenantInformationService::class.java)
        val tenantInfo = tenantInformationService.tenantInfo
        var linkSpan: LinkSpan? = null
        tenantInfo?.tenantColors?.let {
            linkSpan = LinkSpan(it.accentColor, clickAction)
        }
        regions.add(StringHelper.Region("{RecipientTitle}", recipientTitle, linkSpan))

        return StringHelper.applyRegions(timelineItem.notificationText, regions)
    }


    /**
     * Null-tolerant, so a layout lacking one of these views still binds.
     */
    private fun makeClickable(view: View?){
        view?.isClickable = true
        view?.isFocusable = false
        // Tapping the author name, the icon or the time all open the post author's profile through
        // the presenter.
        view?.setOnClickListener(View.OnClickListener {
            presenter.onAuthorClicked()
        })
    }

    /**
     * viewType is the layout id from getViewType, so it is inflated directly. attachToRoot is
     * false because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(viewType, parent, false)

        when (viewType) {
            R.layout.view_timelinedetail_post -> {
                return TimelinePostViewHolder.PostBodyViewHolder(view)
            }
            R.layout.view_timelinedetail_attachment_media_viewholder_item -> {
                return TimelinePostViewHolder.PostAttachmentMediaViewHolder(view)
            }
            R.layout.view_timelinedetail_attachment_document_viewholder_item -> {
                return AttachmentDocumentViewHolder(view)
            }
            R.layout.view_timelinedetail_likes -> {
                return TimelinePostViewHolder.PostLikesViewHolder(view, presenter, activity, this::hasLikesItem) //like/unlike row
            }
            else -> {
                return TimelinePostViewHolder.PostCommentViewHolder(view, presenter)
            }
        }
    }

    /**
     * actionText is reduced from HTML to plain text and then re-linked as a spannable. The summary
     * is hidden when that text is blank.
     */
    private fun bindBody(viewHolder: RecyclerView.ViewHolder, timelinePost: TimelineItem) {
        val postViewHolder = viewHolder as TimelinePostViewHolder.PostBodyViewHolder

        val summaryText = StringHelper.fromHtml(timelinePost.actionText).toString()

        ImageHelper.loadAssetImage(postViewHolder.authorIcon, timelinePost.assetId, 5, R.drawable.person_silhouette)
        postViewHolder.authorName.text = timelinePost.actorTitle
        postViewHolder.timeAgo.text = StringHelper.getRelativeTime(StringHelper.parseUtcDate(timelinePost.dateTimeOccurred))
        postViewHolder.title.text = this.createTitleSpannable(timelinePost)
        postViewHolder.summary.text = StringHelper.toLinkedSpannable(summaryText)
        postViewHolder.summary.visibility = if (StringHelper.isBlank(summaryText)) View.GONE else View.VISIBLE

        // Without these movement methods, the link spans in the title and summary would not
        // respond to taps.
        postViewHolder.title.movementMethod = linkMovementMethod
        postViewHolder.summary.movementMethod = linkMovementMethod

        // Each bind sets a fresh listener, so a recycled holder never keeps a stale one.
        makeClickable(postViewHolder.authorName)
        makeClickable(postViewHolder.authorIcon)
        makeClickable(postViewHolder.timeAgo)


    }

    /**
     * position is the index among raster image files computed in onBindViewHolder, not the adapter
     * position. It is passed with the full files list to the preview helper.
     */
    private fun bindMediaAttachment(viewHolder: RecyclerView.ViewHolder, attachmentItem: PostExpandedAttachmentItem, position: Int) {
        val attachmentViewHolder = viewHolder as TimelinePostViewHolder.PostAttachmentMediaViewHolder
        attachmentViewHolder.mediaLayout.visibility = View.VISIBLE
        val mediaButton: ImageButton = attachmentViewHolder.supportedMediaButton
        //that item
        val timelineFile: TimelineFile = attachmentItem.timelineFile
        //all attachments included
        val files = (items[0] as TimelineItem).files

        TimelineAttachmentsHelper.setupAttachmentPreview(activity, mediaButton, timelineFile, files, position)

        //add offset to the end to separate the next attachment box
        //if last item - check is list contains other items - add extra bottom padding
        //if single item - add normal bottom padding by adjusting bottom padding
        val attachmentBoxLayout: ViewGroup = attachmentViewHolder.attachmentItemLayout
        // Only the bottom padding changes. It is rewritten on every bind, so a recycled holder
        // does not keep the padding of the item it showed before.
        val paddingStart: Int = attachmentBoxLayout.paddingStart
        val paddingTop: Int = attachmentBoxLayout.paddingTop
        val paddingEnd: Int = attachmentBoxLayout.paddingEnd

        val resources = activity.resources
        // list_item_padding is chosen only when this is the post's last media item and the post
        // also has document items. Every other media row gets the grid's vertical spacing.
        val dimenRes = if (items[0] is TimelineItem && (items[0] as TimelineItem).isThisTheLastMediaItem(attachmentItem.attachmentId) && (items[0] as TimelineItem).containsDocumentItems())
            R.dimen.list_item_padding else
                R.dimen.timeline_media_grid_spacing_vertical

        val paddingBottom: Int = resources.getDimension(dimenRes).toInt()

        attachmentBoxLayout.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom)
    }

    /**
     * Forces the layout visible, then delegates all content binding to TimelineAttachmentsHelper.
     */
    private fun bindDocumentAttachment(viewHolder: RecyclerView.ViewHolder, attachmentItem: PostExpandedAttachmentItem) {
        val attachmentHolder: AttachmentDocumentViewHolder = viewHolder as AttachmentDocumentViewHolder
        attachmentHolder.mainLayout.visibility = View.VISIBLE
        TimelineAttachmentsHelper.bindAttachmentViewHolder(activity, attachmentHolder, attachmentItem.timelineFile, iDownloadResultReceiver)
    }

    /**
     * Every view is set explicitly in both branches, since holders are recycled. When personLikes
     * is null, the detail container and its divider are hidden.
     */
    private fun bindLikes(viewHolder: RecyclerView.ViewHolder, likesItem: PostExpandedLikesItem) {

        val likesViewHolder = viewHolder as TimelinePostViewHolder.PostLikesViewHolder

        likesViewHolder.likesAndComments.text = likesItem.likesText
        val isBlank = StringHelper.isBlank(likesItem.likesText)
        likesViewHolder.likesAndComments.visibility = if (isBlank) View.GONE else View.VISIBLE
        likesViewHolder.bindLikeButton()
        likesViewHolder.bindCommentButton()

        if (likesItem.personLikes != null) {
            likesViewHolder.bindLikes(likesItem , activity.resources )
        } else {
            likesViewHolder.likesDetailContainer.visibility = View.GONE
            likesViewHolder.divider.visibility = View.GONE
        }

    }

    /**
     * index is the adapter position, used to refresh this row after a like or unlike succeeds.
     */
    private fun bindPostComment(viewHolder: RecyclerView.ViewHolder, comment: PostExpandedCommentItem, index: Int, hasTopNumberOfTotalComments: Boolean) {
        val resources = activity.resources
        val postCommentViewHolder = viewHolder as TimelinePostViewHolder.PostCommentViewHolder

        // commentActionId takes the comment's actionId, not the row index.
        postCommentViewHolder.commentActionId = comment.actionId
        Log.d(tag, "timeline comment raw content: " + comment.actionText)
        postCommentViewHolder.summary.text = StringHelper.toLinkedSpannable(comment.actionText)
        postCommentViewHolder.summary.movementMethod = linkMovementMethod
        postCommentViewHolder.likesAndComments.text = LikesCommentsHelper.appendLikes(comment.likes, activity, "", true)
        postCommentViewHolder.topCount.visibility = if (hasTopNumberOfTotalComments) View.VISIBLE else View.GONE
        postCommentViewHolder.authorName.text = comment.actorTitle
        postCommentViewHolder.timeAgo.text = StringHelper.getRelativeTime(comment.dateTimeOccurred)
        ImageHelper.loadAssetImage(postCommentViewHolder.authorIcon, comment.assetId, 5, R.drawable.person_silhouette)
        // The activated state mirrors isLikedByMe, so the button reflects the stored like state at
        // bind time.
        postCommentViewHolder.buttonLike.isActivated = comment.isLikedByMe

        // The button is disabled for the duration of the request so repeated taps cannot send
        // duplicate calls. Bolts runs onSuccess only when the call succeeds, which triggers
        // notifyItemChanged to rebind the row. continueWith runs whether or not it succeeded and
        // re-enables the button. The branch reads isLikedByMe from the comment captured at bind
        // time.
        postCommentViewHolder.buttonLike.setOnClickListener {
            postCommentViewHolder.buttonLike.isEnabled = false

            if (comment.isLikedByMe) {

                likesAndCommentsService.unlikeComment(comment)
                        .onSuccess(Continuation<PostExpandedCommentItem, Unit> { this.notifyItemChanged(index) })
                        .continueWith(Continuation<Unit, Unit> { postCommentViewHolder.buttonLike.isEnabled = true })
            } else {
                likesAndCommentsService.likeComment(comment)
                        .onSuccess(Continuation<PostExpandedCommentItem, Unit> { this.notifyItemChanged(index) })
                        .continueWith(Continuation<Unit, Unit> { postCommentViewHolder.buttonLike.isEnabled = true })
            }
        }

        postCommentViewHolder.bindCommentActorId(comment.actorId)

        // The header text is set only on the row that shows it. totalCount both selects the plural
        // form and fills the format argument; for example, 1 picks the singular form with "1".
        if (hasTopNumberOfTotalComments) {
            postCommentViewHolder.topCount.text = resources.getQuantityString(R.plurals.comments_count, comment.totalCount, comment.totalCount.toString())

        }

        val optionsView = postCommentViewHolder.optionsView
        // Some comment layouts may lack an options view, so it is null-checked. Options show only
        // when the comment's actorId equals currentPersonId.
        if (optionsView != null){
            //show hide view independently of recycle
            optionsView.visibility = if (comment.actorId == currentPersonId) View.VISIBLE else View.GONE
        }

    }


    /**
     * Counts every entry in items, nulls included; a null entry gets the comment layout and is
     * left unbound.
     */
    override fun getItemCount(): Int {
        return items.size
    }

}
