/*
 * Provides the row view holders for an expanded timeline post: the post body, an attachment media
 * row, each comment, and the likes and actions row. Each holder looks up its child views once,
 * when it is constructed, and exposes them for the caller to fill. The comment and likes holders
 * also send clicks to the presenter they are given. The likes holder reads the post item from
 * presenter.getItem() each time a bind method runs, so it reflects the item's state at that
 * moment.
 */
package com.prirera.interact.timeline.postExpanded.adapter.viewholders

import android.app.Activity
import android.content.res.Resources
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.timeline.postExpanded.interfaces.ITimelinePostExpandedPresenter
import com.prirera.interact.timeline.postExpanded.models.PostExpandedLikesItem
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Sealed, so the four nested classes are the only subtypes, and a when over a holder's type can
 * cover every case without an else branch.
 */
sealed class TimelinePostViewHolder(view: View) :
    RecyclerView.ViewHolder(view) {

    class PostBodyViewHolder(view: View) : TimelinePostViewHolder(view) {

        /**
         * The author name, time and icon are found inside this profile/timestamp sub-view, not by
         * searching from the row root.
         */
        private val personProfileTimestampView: View = view.findViewById(R.id.person_profile_timestamp_view)
        val authorName: TextView = personProfileTimestampView.findViewById(R.id.authorName)
        val timeAgo: TextView = personProfileTimestampView.findViewById(R.id.timeAgo)
        val authorIcon: CircleImageView = personProfileTimestampView.findViewById(R.id.authorIcon)
        val title: TextView = view.findViewById(R.id.title)
        val summary: TextView = view.findViewById(R.id.summary)
    }


    class PostAttachmentMediaViewHolder(view: View) : TimelinePostViewHolder(view) {

        val attachmentItemLayout: ConstraintLayout = view.findViewById(R.id.mainAttachmentViewholderItem)

        val mediaLayout: RelativeLayout = view.findViewById(R.id.mainMediaLayout)
        /**
         * The button is looked up inside mediaLayout, so it must be a descendant of that layout.
         */
        val supportedMediaButton: ImageButton = mediaLayout.findViewById(R.id.supportedMediaImageButton)
    }

    class PostCommentViewHolder(view: View, private val presenter: ITimelinePostExpandedPresenter): TimelinePostViewHolder(view) {
        val authorName: TextView = view.findViewById(R.id.authorName)
        val timeAgo: TextView = view.findViewById(R.id.timeAgo)
        val authorIcon: CircleImageView = view.findViewById(R.id.authorIcon)
        val summary: TextView = view.findViewById(R.id.summary)
        val likesAndComments: TextView = view.findViewById(R.id.likesAndComments)
        val buttonLike: ImageView = view.findViewById(R.id.button_like)
        val topCount: TextView = view.findViewById(R.id.topCount)

        /**
         * The comment author's actor id. -1 means none is bound yet. Negative ids are ignored, so
         * the listeners stay unattached and any earlier id is kept.
         */
        private var commentActorId = -1
        /**
         * Every call with a non-negative id attaches the listeners again; setOnClickListener
         * replaces the previous listener, so they do not stack. Calling with 7 and then with -1
         * leaves taps opening profile 7.
         */
        fun bindCommentActorId(actorId: Int) {
            if(actorId > -1) {
                commentActorId = actorId
                attachClickListener(authorIcon)
                attachClickListener(authorName)
                attachClickListener(timeAgo)
            }
        }

        /**
         * The comment's actionId. This value is read when the options view is tapped, not when the
         * listener is attached. Later assignments change the id that gets reported.
         */
        var commentActionId = -1

        /**
         * Uses a nullable lookup, so a layout without R.id.options gives null here and no listener
         * is attached. The listener is set only once, in the constructor.
         */
        val optionsView: View? = view.findViewById<View?>(R.id.options)?.apply {
            setOnClickListener {
                presenter.onCommentOptionsClicked(commentActionId)
            }
        }

        /**
         * The listener reads commentActorId when it is clicked, so a later bind with a new id
         * takes effect even though the listener was created earlier.
         */
        private fun attachClickListener(view: View?) {
            view?.isClickable = true
            view?.isFocusable = false
            view?.setOnClickListener {
                presenter.openPersonProfile(commentActorId)
            }
        }
    }

    /**
     * hasLikesItem is a function, not a value, so bindLikes asks it again on every bind.
     */
    class PostLikesViewHolder(view: View, private val presenter: ITimelinePostExpandedPresenter, private val activity: Activity, private val hasLikesItem: () -> Boolean): TimelinePostViewHolder(view) {
        val likesAndComments: TextView = view.findViewById(R.id.likesAndComments)

        private val likeButton: MaterialButton = view.findViewById(R.id.button_like)
        private val commentButton: MaterialButton = view.findViewById(R.id.button_comment)

        val likesDetailContainer : View = view.findViewById(R.id.likesDetailContainer)

        val divider: View = view.findViewById(R.id.divider2)

        private val likesTitleCount :TextView = view.findViewById(R.id.likesTitleCount)
        private val likeAvatars = listOf<ImageView>(
            view.findViewById(R.id.like1),
            view.findViewById(R.id.like2),
            view.findViewById(R.id.like3),
            view.findViewById(R.id.like4),
            view.findViewById(R.id.like5),
            view.findViewById(R.id.like6)

        )

        /**
         * When the item allows comments, taps go to presenter.onCommentClicked; otherwise the
         * button is hidden with GONE and takes up no layout space.
         */
        fun bindCommentButton() {
            val item = presenter.getItem()
            commentButton.let { button ->
                if (item.canComment) {
                    button.setOnClickListener {
                        presenter.onCommentClicked()
                    }
                } else {
                    button.visibility = View.GONE
                }
            }
        }

        fun bindLikeButton() {
            val item = presenter.getItem()
            likeButton.let { button ->
                if (item.canLike) {
                    // Comparing with true means only an explicit true marks the button as liked.
                    button.isActivated = item.isLikedByMe == true
                    if (button.isActivated) {
                        // Each step of the tenant colour chain may be null; in that case the icon
                        // tint and text colour stay as they were before this branch.
                        val accentColor = ServiceLocator.Instance.require(ITenantInformationService::class.java).tenantInfo?.tenantColors?.accentColor
                        // The grey tint resource is applied first, and then the accent colour is
                        // set on the current drawable, so the accent colour overrides the grey
                        // when one exists.
                        button.setIconTintResource(R.color.textGrey)
                        button.icon?.current?.let { accentColor?.let { accentColor ->
                            DrawableCompat.setTint(it, accentColor)
                        } }
                        accentColor?.also { button.setTextColor(it) }
                    } else {
                        button.setTextColor(ContextCompat.getColor(activity, R.color.textGrey))
                    }
                    // The label follows the activated state: liked posts show the unlike string,
                    // and all others show the like string.
                    button.text = if (button.isActivated) activity.resources.getString(R.string.unlike) else activity.resources.getString(
                        R.string.like
                    )
                    button.setOnClickListener {
                        presenter.onLikeClicked()
                    }
                } else {
                    button.visibility = View.GONE
                }

            }
        }

        // The first five avatars show liked persons; the sixth appears only when there are more than five.
        fun bindLikeAvatars(assetIds: List<Int>) {
            (0..4).forEach {
                // Worked example: with 3 ids, avatars 0 to 2 are shown and loaded, and 3 and 4 are
                // hidden. With 8 ids, all five are loaded.
                likeAvatars[it].visibility = if (assetIds.size > it) View.VISIBLE else View.GONE
                if (assetIds.size > it) {
                    ImageHelper.loadAssetImage(
                        likeAvatars[it],
                        assetIds[it],
                        5,
                        R.drawable.person_silhouette)
                }
            }
            // The sixth view is never loaded with an image here; only its visibility changes. With
            // 8 ids it shows, and with exactly 5 it stays hidden.
            likeAvatars[5].visibility = if (assetIds.size > 5) View.VISIBLE else View.GONE
        }

        fun bindLikes(timelineLikesItem: PostExpandedLikesItem, res: Resources) {
            // The container and the divider are shown or hidden together, based on the same check.
            likesDetailContainer.visibility = if (hasLikesItem()) View.VISIBLE else View.GONE
            divider.visibility = if (hasLikesItem()) View.VISIBLE else View.GONE
            if (hasLikesItem()) {
                // Collects each like's assetId, in list order. personLikes is force-unwrapped, so
                // a null list throws when hasLikesItem() returns true.
                val likesIds = ArrayList<Int>().apply {
                    (0 until (timelineLikesItem.personLikes!!.size)).forEach {
                        add(timelineLikesItem.personLikes[it].assetId)
                    }
                }
                // The count selects the plural form and is also passed as the format argument. For
                // example, 1 like uses the "one" form with "1".
                likesTitleCount.text = res.getQuantityString(
                    R.plurals.likes_count,
                    likesIds.size,
                    likesIds.size.toString()
                )
                bindLikeAvatars(likesIds)
            }
            // The click handler is attached whether or not likes exist. A container set to GONE
            // cannot be tapped, so showPeopleWhoLike is reached only while it is visible.
            likesDetailContainer.isClickable = true
            likesDetailContainer.isFocusable = true
            likesDetailContainer.setOnClickListener {
                presenter.showPeopleWhoLike()
            }
        }
    }
}
