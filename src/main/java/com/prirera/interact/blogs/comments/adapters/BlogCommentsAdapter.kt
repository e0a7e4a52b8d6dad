/*
 * Binds a list of blog comments into RecyclerView rows, filling in the text, author, like state
 * and attachments, and showing replies when asked. onBindViewHolder runs bindComment,
 * setOnRepliesCountClick, bindLikeButton and bindAttachments in turn. It then hides the row's
 * replies list, which opens again only for the comment passed as showRepliesForComment or when the
 * replies count is tapped. Replies load through a bolts Task and are applied on the UI thread, but
 * only if the holder still shows the same comment. Author taps go through the view holder, which
 * stores the actor id and hands it to the presenter's openPersonProfile.
 */
package com.prirera.interact.blogs.comments.adapters

import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bolts.Continuation
import bolts.Task
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.ComposerPostTextActivity
import com.prirera.interact.activities.TimelinePostExpandedActivity
import com.prirera.interact.blogs.IBlogPostExpandedPresenter
import com.prirera.interact.blogs.comments.RepliesVerticalLineDecoration
import com.prirera.interact.blogs.comments.models.BlogComment
import com.prirera.interact.blogs.comments.models.BlogCommentReplies
import com.prirera.interact.composerPostText.ComposerPostTextState
import com.prirera.interact.helpers.AssetsHelper
import com.prirera.interact.helpers.FilesHelper
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.LikesCommentsHelper
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.helpers.TenantLinkMovementMethod
import com.prirera.interact.helpers.TimelineAttachmentsHelper
import com.prirera.interact.interfaces.IPersonService
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.models.TimelineFile
import com.prirera.interact.services.IBlogPostLikesAndCommentsService
import com.prirera.interact.timeline.MediaGridAdapter
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Adapter to manage and display blog post comments
 */
class BlogCommentsAdapter(
        private val activity: Activity,
        private val blogComments: List<BlogComment>,
        private val blogId: Int,
        private val postId: Int,
        private val presenter: IBlogPostExpandedPresenter,
        private val showRepliesForComment: BlogComment?
) : RecyclerView.Adapter<BlogCommentsAdapter.BlogCommentViewHolder>() {
    /**
     * These collaborators are looked up from ServiceLocator once, when the adapter is built, and
     * are shared by every row it binds.
     */
    private var likesAndCommentsService: IBlogPostLikesAndCommentsService = ServiceLocator.Instance.require(IBlogPostLikesAndCommentsService::class.java)
    private val personService: IPersonService = ServiceLocator.Instance.require(IPersonService::class.java)
    private val linkMovementMethod: TenantLinkMovementMethod = TenantLinkMovementMethod.getInstance()
    /**
     * This is null when the tenant info or its colours are missing. In that case the See All and
     * documents colouring is skipped, and an active like button gets a null tint list.
     */
    private val tenantColor: Int? = ServiceLocator.Instance.require(ITenantInformationService::class.java).getTenantInfo()?.tenantColors?.accentColor

    /**
     * For example, 80 comments give 50 rows. Comments past index 49 are never bound.
     */
    override fun getItemCount(): Int {
        // Limits the number of comments shown
        return Math.min(blogComments.count(), MAX_COMMENTS)
    }

    /**
     * Returns false when the comment has no likes list. When there is a list and a current person,
     * it returns true only if one of the likes carries that person's id.
     */
    private fun isLikedByUser(comment: BlogComment): Boolean {
        val likes = comment.additionalData?.likes

        if (likes != null) {
            val currentPerson = personService.getCurrentPerson()
            if (currentPerson != null && likes.none { it.personId == currentPerson.id }) {
                return false
            }
            return true
        }

        return false
    }

    override fun onBindViewHolder(holder: BlogCommentViewHolder, position: Int) {
        val comment = blogComments[position]

        if (comment == null) {
            Log.w("BlogCommentsAdapter", "blog comment $position was null; no data to bind to")
            return
        }

        bindComment(comment, holder)
        setOnRepliesCountClick(comment, holder)
        bindLikeButton(holder, comment)
        bindAttachments(comment, holder)

        // Holders are recycled, so the replies list, its connector line and its adapter are reset
        // on every bind. Without this, a row could keep the replies of the comment it showed
        // before.
        holder.repliesRecyclerView.adapter = null
        holder.repliesRecyclerView.visibility = View.GONE
        holder.lineToReplies.visibility = View.GONE

        // Rows are matched by actionId. loadReplies gets the showRepliesForComment object, so that
        // object's commentCount and commentActions decide whether a fetch happens.
        if (showRepliesForComment != null && comment.actionId == showRepliesForComment.actionId) {
            loadReplies(showRepliesForComment, holder)
        }
    }

    /**
     * getItemViewType returns a layout resource id, so viewType can be passed straight to inflate.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlogCommentsAdapter.BlogCommentViewHolder {
        val view = LayoutInflater
                .from(parent.context)
                .inflate(viewType, parent, false)

        return BlogCommentViewHolder(view, presenter)
    }

    private fun bindComment(comment: BlogComment, holder: BlogCommentViewHolder) {
        holder.onPositionBound(comment.actionId)

        // The HTML body is flattened to plain text and then turned into a spannable with links.
        // The movement method on the next line makes those links respond to taps.
        holder.commentText.text = StringHelper.toLinkedSpannable(
                StringHelper.fromHtml(comment.data).toString())
        holder.commentText.movementMethod = linkMovementMethod

        holder.likesCount.text = LikesCommentsHelper.appendLikes(comment.likeCount, activity, "", true)
        holder.authorName.text = comment.actorName
        // updatedDate is parsed as a UTC timestamp and then shown as a relative time.
        holder.timeAgo.text = StringHelper.getRelativeTime(StringHelper.parseUtcDate(comment.updatedDate))
        ImageHelper.loadAssetImage(holder.authorIcon, comment.assetId, 5, R.drawable.person_silhouette)

        // The actor id is stored in the holder. Clicks on the author icon, name or time then call
        // openPersonProfile with that id.
        holder.bindActorId(comment.actorId)

        holder.repliesCount.text = LikesCommentsHelper.repliesLabel(comment.commentCount, activity.resources)

        // Opens the composer in reply-to-comment mode. The comment goes in serialized as JSON
        // under "item", and the UI state's enum name goes under "UI_state".
        holder.replyButton.setOnClickListener{
            val intent = Intent(activity, ComposerPostTextActivity::class.java)
            intent.putExtra("item", AssetsHelper.toJson(comment))
            intent.putExtra("UI_state", ComposerPostTextState.BlogPostReplyToComment.name)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            ContextCompat.startActivity(activity, intent, null)
        }
    }

    /**
     * Only raster image attachments go into the two-column media grid. Comment text is capped at 5
     * lines when the grid shows and at 10 lines when it is hidden.
     */
    private fun bindAttachments(comment: BlogComment, holder: BlogCommentViewHolder) {
        if (comment.hasSupportedAttachment()) {
            holder.mediaAttachmentsRecyclerView!!.visibility = View.VISIBLE
            val supportedAttachments = ArrayList<TimelineFile>()

            for (attachment in comment.attachments) {
                if (FilesHelper.isRasterImageFile(attachment.extension)) {
                    supportedAttachments.add(attachment)
                }
            }

            val attachmentsAdapter = MediaGridAdapter(activity, supportedAttachments, BlogComment.toTimelineItem(comment))

            // Two-column grid for the media attachments
            val layoutManager = GridLayoutManager(activity, 2)
            // The media adapter's span lookup decides how many of the two columns each attachment
            // takes.
            layoutManager.spanSizeLookup = attachmentsAdapter.getSpanSizeLookup()
            holder.mediaAttachmentsRecyclerView!!.layoutManager = layoutManager
            holder.mediaAttachmentsRecyclerView!!.adapter = attachmentsAdapter
            holder.commentText.maxLines = 5
        } else {
            holder.mediaAttachmentsRecyclerView?.visibility = View.GONE
            holder.commentText.maxLines = 10
        }

        // Non-media attachments are listed up to the count in the
        // maxDocumentAttachmentsToInitiallyDisplay resource. The See All card opens the expanded
        // post screen for the rest.
        if (comment.hasUnsupportedAttachment()) {
            holder.documentAndOtherAttachments!!.visibility = View.VISIBLE
            val maxDocumentAttachments = activity.resources.getInteger(R.integer.maxDocumentAttachmentsToInitiallyDisplay)
            TimelineAttachmentsHelper.showTimelineAttachments(
                    activity, holder.documentAndOtherAttachments, holder.showAllAttachmentsCardView!!,
                    holder.seeAllText!!, comment.attachments, maxDocumentAttachments, TimelineAttachmentsHelper.DownloadResultReceiver(activity))
            holder.showAllAttachmentsCardView!!.setOnClickListener({ button ->
                val timelinePostExpandedActivity = Intent(activity, TimelinePostExpandedActivity::class.java)
                // The expanded post screen reads the post (here the comment's attachments) from POST_ITEM.
                timelinePostExpandedActivity.putExtra("POST_ITEM", AssetsHelper.toJson(BlogComment.toTimelineItem(comment)))
                // This flag asks the expanded screen to scroll to the document attachments when it
                // opens.
                timelinePostExpandedActivity.putExtra("SCROLL_TO_DOCUMENT_ATTACHMENTS", true)
                button?.context?.startActivity(timelinePostExpandedActivity)
            })
        } else {
            holder.documentAndOtherAttachments!!.visibility = View.GONE
            holder.showAllAttachmentsCardView!!.visibility = View.GONE
        }

        // Set the tenant color on the "See All" text and icon and on the documents view
        if (tenantColor != null) {
            holder?.seeAllText?.setTextColor(tenantColor!!)
            holder?.seeAllIcon?.setColorFilter(tenantColor!!)
            holder.documentsView.setBackgroundColor(tenantColor!!)
        }
    }

    /**
     * The starting state and tint come from isLikedByUser. A tap flips the state locally straight
     * after calling the service, without waiting for a result.
     */
    private fun bindLikeButton(holder: BlogCommentViewHolder, comment: BlogComment) {
        holder.likeButton.isActivated = isLikedByUser(comment)
        // The activated state takes the tenant colour; an inactive button is tinted grey.
        if (holder.likeButton.isActivated) {
            ImageViewCompat.setImageTintList(holder.likeButton, this.tenantColor?.let { ColorStateList.valueOf(it) })
        } else {
            ImageViewCompat.setImageTintList(holder.likeButton, ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.branding_grey)))
        }
        holder.likeButton.setOnClickListener({
            holder.likeButton.isEnabled = false // Disable button until like process finishes

            if (holder.likeButton.isActivated) {
                // The count changes by one on the client. For example, 3 likes become 2 after an
                // unlike, and the label is redrawn from the new value.
                likesAndCommentsService.unlikeComment(comment)
                comment.likeCount = comment.likeCount - 1
                holder.likeButton.isActivated = false
                holder.likesCount.text = LikesCommentsHelper.appendLikes(comment.likeCount, activity, "", true)
                ImageViewCompat.setImageTintList(holder.likeButton, ColorStateList.valueOf(ContextCompat.getColor(activity,R.color.branding_grey)))
                holder.likeButton.isEnabled = true
            }else {
                // A like is the mirror case: 3 likes become 4, the button turns active, and it
                // takes the tenant tint.
                likesAndCommentsService.likeComment(comment)
                comment.likeCount = comment.likeCount + 1
                holder.likeButton.isActivated = true
                holder.likesCount.text = LikesCommentsHelper.appendLikes(comment.likeCount, activity, "", true)
                ImageViewCompat.setImageTintList(holder.likeButton, this.tenantColor?.let { ColorStateList.valueOf(it) })
                holder.likeButton.isEnabled = true
            }
        })
    }

    /**
     * Tapping the replies count fetches and shows the replies for this row's comment.
     */
    private fun setOnRepliesCountClick(comment: BlogComment, holder: BlogCommentViewHolder) {
        holder.repliesCount.setOnClickListener{
            loadReplies(comment, holder)
        }
    }

    /**
     * The fetch runs when commentCount is positive or commentActions is non-empty. For example, a
     * commentCount of 0 with 2 commentActions still fetches, and it also logs the mismatch
     * warning.
     */
    private fun loadReplies(comment: BlogComment, holder: BlogCommentViewHolder) {
        val map = mutableMapOf<BlogComment, Any>()

        if (comment.commentCount > 0 || comment.additionalData?.commentActions?.size ?: 0 > 0) {
            if (comment.commentCount != comment.additionalData?.commentActions?.size ?: 0) {
                Log.w("BlogCommentsAdapter", "commentCount and additionalData.commentActions.length don't match for comment ${comment.actionId} on blog post ${postId}")
            }

            // A fresh vertical LinearLayoutManager is set on each load, before any result arrives.
            holder.repliesRecyclerView.layoutManager = LinearLayoutManager(activity)

            // The holder may have been rebound or detached by the time the reply arrives. If the
            // position now maps to another comment, or to none at all (getOrNull returns null for
            // an out-of-range index), the result is dropped.
            val repliesContinuation = Continuation<BlogCommentReplies, Unit> { repliesTask: Task<BlogCommentReplies> ->
                if (blogComments.getOrNull(holder.adapterPosition)?.actionId != comment.actionId) {
                    return@Continuation
                }
               map.put(comment, repliesTask.result)
                val repliesAdapter = BlogCommentRepliesAdapter(comment.actionId.toString(),repliesTask.result.items, activity)
                holder.repliesRecyclerView.adapter = repliesAdapter
                repliesAdapter.notifyDataSetChanged()

                // Item decorations stack on a RecyclerView, so the vertical line is added only
                // when none is attached. Repeated loads on the same recycled list therefore draw
                // it once.
                val dividerItemDecoration = RepliesVerticalLineDecoration(activity.resources.getColor(android.R.color.darker_gray, activity.theme), 3f)
                if (holder.repliesRecyclerView.itemDecorationCount == 0) {
                    holder.repliesRecyclerView.addItemDecoration(dividerItemDecoration)
                }

                // Set it to visible on recyclerView load
                holder.repliesRecyclerView.visibility = View.VISIBLE
                holder.lineToReplies.setVisibility(View.VISIBLE)
            }

            // The blog, post and comment ids are sent as strings. onSuccess runs the continuation
            // on the UI thread only when the task succeeds, so a failed request leaves the replies
            // hidden.
            BlogCommentReplies.Request
                    .get(blogId.toString(), postId.toString(), comment.actionId.toString())
                    .onSuccess(repliesContinuation, Task.UI_THREAD_EXECUTOR)
        }
    }

    /**
     * Every row uses the same comment layout, and this id doubles as the resource that
     * onCreateViewHolder inflates.
     */
    override fun getItemViewType(position: Int): Int {
        return R.layout.view_blog_comment
    }

    /**
     * Holds the row's views and the actor id used for profile navigation. Views declared nullable
     * are looked up with findViewById and stay null when the inflated layout lacks that id.
     */
    class BlogCommentViewHolder(
            view: View, private val presenter: IBlogPostExpandedPresenter
    ) : RecyclerView.ViewHolder(view) {
        /**
         * A value of -1 means no author is bound and the author views have no click handlers.
         */
        private var actorId: Int = -1
        fun onPositionBound(actionId: Int) {

        }

        val title: TextView? = view.findViewById(R.id.title)
        /**
         * If the layout has an image view, it is clipped to its outline so its content follows the
         * view's shape.
         */
        init {
            val image: ImageView? = view.findViewById(R.id.image)
            image?.clipToOutline = true
        }
        val authorName: TextView = view.findViewById(R.id.authorName)
        val timeAgo: TextView = view.findViewById(R.id.timeAgo)
        val authorIcon: CircleImageView = view.findViewById(R.id.authorIcon)
        val commentText: TextView = view.findViewById(R.id.comment_text)
        val mediaAttachmentsRecyclerView: RecyclerView? = view.findViewById(R.id.media_attachments_recycler_view)
        val documentAndOtherAttachments: LinearLayout? = view.findViewById(R.id.document_and_other_attachments)
        val showAllAttachmentsCardView: CardView? = view.findViewById(R.id.show_all_attachments_card_view)
        val seeAllText: TextView? = view.findViewById(R.id.see_all_text)
        val seeAllIcon: ImageView? = view.findViewById(R.id.see_all_icon)
        val repliesCount: TextView = view.findViewById(R.id.replies_count)
        val likesCount: TextView = view.findViewById(R.id.likes_count)
        val likeButton: ImageView = view.findViewById(R.id.button_like)
        val replyButton: ImageView = view.findViewById(R.id.button_comment_reply)
        val repliesRecyclerView: RecyclerView = view.findViewById<RecyclerView>(R.id.comment_replies_recycler_view)
        val lineToReplies: ImageView = view.findViewById<ImageView>(R.id.line_to_replies)
        val documentsView: View = view.findViewById<View>(R.id.documents_view)

        internal fun bindActorId(actorId: Int) {
            // Ids of -1 or below clear the actor id and the author views' click handlers.
            if (actorId > -1) {
                this.actorId = actorId
                attachClickHandler(authorIcon)
                attachClickHandler(authorName)
                attachClickHandler(timeAgo)
            } else {
                this.actorId = -1
                authorIcon.setOnClickListener(null)
                authorName.setOnClickListener(null)
                timeAgo.setOnClickListener(null)
            }
        }

        /**
         * Each call sets a new listener. The listener reads actorId when it is tapped, not when it
         * is set, so it always opens the id stored by the latest bindActorId. The views are made
         * clickable but not focusable.
         */
        private fun attachClickHandler(view: View?) {
            view?.isClickable = true
            view?.isFocusable = false
            view?.setOnClickListener {
                presenter.openPersonProfile(actorId)
            }
        }
    }

    /**
     * This caps getItemCount, so at most 50 comments are shown however long the list is.
     */
    companion object {
        private const val MAX_COMMENTS = 50
    }
}
