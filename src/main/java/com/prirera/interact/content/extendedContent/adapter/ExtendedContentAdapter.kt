/*
 * Binds ContentCell items into a RecyclerView using two row layouts: placeholder cells get a stub
 * layout whose text views fade in, and other cells get a normal layout filled with summary,
 * counts, author, image, title and a favourite toggle. While the adapter is attached to a
 * RecyclerView it is registered on the Otto Bus, so each FavouriteChangedEvent updates the
 * matching cells and redraws them; it is unregistered on detach. Tapping the favourite icon calls
 * the favourite service and, when the task succeeds with true, flips the icon and announces the
 * change for accessibility. Row taps and author taps go through the view holder to the presenter's
 * onItemSelected and onAuthorClick.
 */
package com.prirera.interact.content.extendedContent.adapter

import android.animation.AnimatorSet
import android.animation.TimeInterpolator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import bolts.Continuation
import bolts.Task

import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.adapters.BaseMvpAdapter
import com.prirera.interact.content.extendedContent.models.ContentCell
import com.prirera.interact.content.extendedContent.presenter.ExtendedContentPresenter
import com.prirera.interact.events.FavouriteChangedEvent
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.interfaces.IFavouriteService
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.services.IAccessibilityService
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

class ExtendedContentAdapter(private val presenter: ExtendedContentPresenter) : BaseMvpAdapter<ContentCell>() {

    /**
     * The view type values: getViewType returns 2 for placeholder cells and 1 for all others, and
     * both onCreateViewHolder and onBindViewHolder branch on them.
     */
    private val viewTypeNormal = 1
    private val viewTypeStub = 2
    /**
     * One interpolator instance is shared by every stub fade-in.
     */
    private var interpolator: TimeInterpolator = AccelerateDecelerateInterpolator()
    /**
     * Looked up once when the adapter is built, so IAccessibilityService must already be
     * registered in the ServiceLocator by then.
     */
    private val accessibilityService: IAccessibilityService = ServiceLocator.Instance.require(IAccessibilityService::class.java)

    override fun getViewType(i: Int): Int {
        return if (items[i].isPlaceholder) viewTypeStub else viewTypeNormal
    }

    @Subscribe
    fun onFavouriteChanged(e: FavouriteChangedEvent) {
        for (cell in items) {
            // id is turned into a string to match the event's id. Every matching cell is
            // updated, not only the first.
            if ("" + cell.id == e.id) {
                cell.isFavourite = e.isFavourite
                // The change is redrawn without a cross-fade, because onAttachedToRecyclerView
                // turns change animations off.
                notifyItemChanged(items.indexOf(cell))
            }
        }
    }

    private fun animateCellIn(view: View) {
        // A scale of 0 means animations are switched off, and then no animator is built. Otherwise
        // the duration scales from 500 ms; for example, a scale of 1.5 gives (500 * 1.5).toLong()
        // = 750 ms.
        val scale = getAnimatorDurationScale(view.context)
        if (scale > 0) {
            val set = AnimatorSet()
            // The author, site name, title and summary views each get an animator from
            // createAlphaAnimator, and all four run at the same time.
            set.playTogether(
                    createAlphaAnimator(view.findViewById(R.id.author)),
                    createAlphaAnimator(view.findViewById(R.id.siteName)),
                    createAlphaAnimator(view.findViewById(R.id.title)),
                    createAlphaAnimator(view.findViewById(R.id.summary)))
            set.interpolator = interpolator
            set.duration = (500 * scale).toLong()
            set.start()
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return getViewType(position)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // Registering here, and unregistering in onDetachedFromRecyclerView, means favourite
        // events arrive only while the adapter is attached to a list.
        ServiceLocator.Instance.require(Bus::class.java).register(this)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Placeholder rows keep their stub layout as it is; no cell data is bound to them.
        if (viewTypeStub == getItemViewType(position)) {
            return
        }

        val cellHolder = holder as ExtendedContentViewHolder
        val cell = items[position]
        cellHolder.summaryView?.text = cell.summary
        cellHolder.dateView?.text = cell.likesAndComments

        cellHolder.authorView?.text = cell.authorName
        // The asset image loads into the image view, with page_placeholder passed as the fallback
        // drawable.
        ImageHelper.loadAssetImage(cellHolder.imageView, cell.assetId, 8, R.drawable.page_placeholder)
        cellHolder.bindFavouriteState(cell.isFavourite)
        // A cell that cannot be favourited hides the icon, but its click listener is still set.
        cellHolder.favouriteImageView?.visibility = if(cell.canFavourite) View.VISIBLE else View.GONE
        cellHolder.favouriteImageView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // The service is looked up at tap time, not when the adapter is built.
                val favouriteService: IFavouriteService = ServiceLocator.Instance.require(IFavouriteService::class.java)
                if (cell.isFavourite) {
                    // In Bolts, onSuccess runs the continuation only if the task finished without
                    // an error or cancellation; the icon then flips only when the result is true.
                    favouriteService.removeFavourite(cell.id).onSuccess(object : Continuation<Boolean, Unit> {
                        override fun then(task: Task<Boolean>) {
                            onFavouriteResult(task)
                        }

                        private fun onFavouriteResult(task: Task<Boolean>) {

                            if (task.result) {
                                cellHolder.bindFavouriteState(false)
                                accessibilityService.announce(R.string.cd_favourite_removed)
                            }
                        }
                    })
                } else {
                    // Mirrors the removal branch: a true result shows the favourited icon and
                    // announces that the favourite was added.
                    favouriteService.addFavourite(cell.id).onSuccess(object : Continuation<Boolean, Unit> {
                        override fun then(task: Task<Boolean>) {
                            onFavouriteResult(task)
                        }

                        private fun onFavouriteResult(task: Task<Boolean>) {

                            if (task.result) {
                                cellHolder.bindFavouriteState(true)
                                accessibilityService.announce(R.string.cd_favourite_added)
                            }
                        }
                    })
                }
            }
        })
        // This runs on every bind, so a recycled holder either gets the new author id and a click
        // listener, or has both cleared.
        cellHolder.bindAuthorId(cell.authorId)

        // Blank text hides the view instead of leaving an empty gap; both checks run again on
        // every bind because holders are recycled.
        cellHolder.summaryView?.visibility = if (StringHelper.isBlank(cell.summary)) View.GONE else View.VISIBLE
        cellHolder.dateView?.visibility = if (StringHelper.isBlank(cell.likesAndComments)) View.GONE else View.VISIBLE
        cellHolder.titleView?.text = cell.title
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val holder:ExtendedContentViewHolder
        if (i == viewTypeStub) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.widget_vertical_list_content_cell_stub, parent, false)
            // The fade runs when the stub holder is created, not when it is bound, so a recycled
            // stub row does not fade in again.
            animateCellIn(view)
            holder = ExtendedContentViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.widget_vertical_list_content_cell_normal, parent, false)
            holder = ExtendedContentViewHolder(view)
        }
        return holder
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        ServiceLocator.Instance.require(Bus::class.java).unregister(this)
    }

    /**
     * An inner class, so it can read the adapter's items and presenter when clicked.
     */
    inner class ExtendedContentViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        var titleView: TextView?
        var summaryView: TextView?
        var dateView: TextView?
        var favouriteImageView: ImageView?
        var authorView: TextView?
        var imageView: ImageView?
        private var boundAuthorId = -1

        /**
         * The whole row routes taps to this holder's onClick. clipToOutline clips the image to the
         * outline of its view.
         */
        init {
            authorView = view.findViewById<TextView>(R.id.author)
            titleView = view.findViewById<TextView>(R.id.title)
            summaryView = view.findViewById<TextView>(R.id.summary)
            dateView = view.findViewById<TextView>(R.id.date)
            favouriteImageView = view.findViewById<ImageView>(R.id.favouriteImage)
            imageView = view.findViewById<ImageView>(R.id.image)
            view.setOnClickListener(this)
            imageView?.clipToOutline = true

        }

        /**
         * Sets the content description for screen readers and the icon drawable; only the
         * favourited icon is tinted.
         */
        fun bindFavouriteState(isFavourite: Boolean) {
            val resources = favouriteImageView?.context?.resources
            favouriteImageView?.let {
                val hint = if (isFavourite) {
                    resources?.getString(R.string.cd_favourites_remove)
                } else {
                    resources?.getString(R.string.cd_favourites_add)
                }
                it.contentDescription = hint
            }
            favouriteImageView?.setImageResource(if(isFavourite) R.drawable.ic_favourited else R.drawable.ic_favourite)
            if(isFavourite){
                favouriteImageView?.drawable?.let { drawable ->
                    ServiceLocator.Instance.require(ITenantInformationService::class.java).tenantInfo?.tenantColors?.let {
                        DrawableCompat.setTint(drawable, it.accentColor)
                    }
                }
            }
        }

        fun bindAuthorId(authorId: Int) {
            // -1 and other negative values clear boundAuthorId and the author view's click
            // listener.
            if (authorId > -1) {
                boundAuthorId = authorId
                configureClickable(authorView)
            } else {
                boundAuthorId = -1
                authorView?.setOnClickListener(null)
                authorView?.isClickable = false
            }
        }

        override fun onClick(v: View?) {
            val position = adapterPosition
            // NO_POSITION is returned while the holder has no current adapter position, for
            // example during removal; such taps are dropped. Cells whose contentItem is null also
            // ignore taps.
            if (position == RecyclerView.NO_POSITION) return
            items[position].contentItem?.let { presenter.onItemSelected(it) }
        }

        private fun configureClickable(clickedView: View?) {
            clickedView?.isClickable = true
            // The author view takes taps but not focus, and reports whatever was last passed to
            // bindAuthorId.
            clickedView?.isFocusable = false
            clickedView?.setOnClickListener { presenter.onAuthorClick(boundAuthorId) }
        }
    }
}
