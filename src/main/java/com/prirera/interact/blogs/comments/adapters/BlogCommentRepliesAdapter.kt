/*
 * Binds the replies to one comment into rows showing avatar, author, relative time, linked text
 * and like count. Each bind tints the like button with the tenant accent colour when liked and
 * grey otherwise. It then installs a click listener that calls the like service with commentId and
 * updates the reply object in place. The listener also refreshes only that row's views, without
 * notifying the adapter. Every row uses one layout, whose resource id doubles as the view type
 * that onCreateViewHolder inflates.
 */
package com.prirera.interact.blogs.comments.adapters

import android.app.Activity
import android.content.res.ColorStateList
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.blogs.comments.models.BlogCommentReply
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.services.IBlogPostLikesAndCommentsService
import de.hdodenhof.circleimageview.CircleImageView

class BlogCommentRepliesAdapter(
    private val commentId: String, private val commentReplies: List<BlogCommentReply>,
    private val activity: Activity
) : RecyclerView.Adapter<BlogCommentRepliesAdapter.CommentReplyViewHolder>() {

    /**
     * Resolved once when the adapter is constructed and shared by every row's click listener.
     */
    private var likesAndCommentsService: IBlogPostLikesAndCommentsService =
        ServiceLocator.Instance.require(IBlogPostLikesAndCommentsService::class.java)

    override fun getItemCount(): Int {
        return commentReplies.size
    }

    override fun onBindViewHolder(replyHolder: CommentReplyViewHolder, position: Int) {
        val reply = commentReplies[position]

        Log.d("CommentRepliesAdapter", "comment at position $position: ${reply.data}")

        ImageHelper.loadAssetImage(
            replyHolder.authorIcon, reply.assetId,
            5, R.drawable.person_silhouette
        )
        replyHolder.authorName.text = reply.actorName
        // dateTimeOccurred is parsed as a UTC date and then turned into text relative to now.
        val timeAgo: String = StringHelper.getRelativeTime(
            StringHelper.parseUtcDate(reply.dateTimeOccurred)
        )
        replyHolder.timeAgo.text = timeAgo
        // The reply data is HTML. It is first flattened to plain text, then passed to
        // toLinkedSpannable for links.
        replyHolder.replyText.text =
            StringHelper.toLinkedSpannable(StringHelper.fromHtml(reply.data).toString())
        // The count both selects the plural form and fills the format argument, so 1 and 5 can
        // read differently.
        replyHolder.likesCount.text =
            activity.resources.getQuantityString(
                R.plurals.likes_count, reply.likeCount,
                reply.likeCount
            )

        // isActivated mirrors isLikedByMe, so any activated-state drawable in the layout follows
        // the like state.
        replyHolder.likeButton.isActivated = reply.isLikedByMe
        // Null if any link in the chain is null. The tint list passed below then becomes null,
        // which clears the tint instead of applying an accent.
        val selectedColour: Int? = ServiceLocator.Instance
            .require(ITenantInformationService::class.java)
            .tenantInfo
            ?.tenantColors?.accentColor
        // Liked replies get the accent tint here; unliked replies get branding_grey during bind.
        if (replyHolder.likeButton.isActivated) {
            ImageViewCompat.setImageTintList(
                replyHolder.likeButton,
                selectedColour?.let { ColorStateList.valueOf(it) }
            )
        } else {
            ImageViewCompat.setImageTintList(
                replyHolder.likeButton,
                ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.branding_grey))
            )
        }
        // Replaced on every bind, so a recycled holder's listener always acts on the reply now
        // bound to it.
        replyHolder.likeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Disabled and re-enabled within the same synchronous click. The service calls are
                // not awaited before the row is updated.
                replyHolder.likeButton.isEnabled = false
                // The toggle direction comes from the model flag, not the button's activated
                // state.
                if (reply.isLikedByMe) {
                    likesAndCommentsService.unlikeReply(commentId, reply)

                    // Local update made right after the service call. For example, a liked reply
                    // with 3 likes becomes 2 and not liked. Because the reply object itself
                    // changes, a later rebind shows these values.
                    reply.likeCount = reply.likeCount - 1
                    reply.isLikedByMe = false
                    replyHolder.likesCount.text = activity.resources
                        .getQuantityString(
                            R.plurals.likes_count, reply.likeCount,
                            reply.likeCount
                        )
                    replyHolder.likeButton.isActivated = reply.isLikedByMe
                    ImageViewCompat.setImageTintList(
                        replyHolder.likeButton,
                        ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.branding_grey))
                    )
                    replyHolder.likeButton.isEnabled = true
                } else {
                    likesAndCommentsService.likeReply(commentId, reply)

                    // Mirror of the unlike branch: 2 likes become 3 and the reply is marked liked.
                    reply.likeCount = reply.likeCount + 1
                    reply.isLikedByMe = true
                    replyHolder.likesCount.text = activity.resources
                        .getQuantityString(
                            R.plurals.likes_count, reply.likeCount,
                            reply.likeCount
                        )
                    replyHolder.likeButton.isActivated = reply.isLikedByMe
                    // Uses the accent colour captured at bind time, so a null accent clears the
                    // tint here as well.
                    ImageViewCompat.setImageTintList(
                        replyHolder.likeButton,
                        selectedColour?.let { ColorStateList.valueOf(it) }
                    )
                    replyHolder.likeButton.isEnabled = true
                }
            }
        })
    }

    /**
     * viewType is the layout resource id returned by getItemViewType, so it can be inflated
     * directly.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommentReplyViewHolder {
        val root = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false)
        return CommentReplyViewHolder(root)
    }

    /**
     * Every position returns the same layout, so there is only one view type.
     */
    override fun getItemViewType(position: Int): Int {
        return R.layout.view_blog_comments_reply
    }

    /**
     * Looks up each child view once per holder. The inflated layout must contain every id used
     * here.
     */
    class CommentReplyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val authorIcon: CircleImageView
        val authorName: TextView
        val timeAgo: TextView
        val replyText: TextView
        val likesCount: TextView
        val likeButton: ImageView

        init {
            authorIcon = view.findViewById(R.id.authorIcon)
            authorName = view.findViewById(R.id.authorName)
            timeAgo = view.findViewById(R.id.timeAgo)
            replyText = view.findViewById(R.id.reply_text)
            likesCount = view.findViewById(R.id.likes_count)
            likeButton = view.findViewById(R.id.button_like)
        }
    }

    companion object
}
