/*
 * Binds ContentItem rows for home page widgets and keeps them current. While the adapter is
 * attached to a RecyclerView, an inner BusListener redraws the matching row when a favourite or
 * blog post changes. Favourite clicks add or remove the favourite through IFavouriteService and
 * announce a success through the accessibility service. Every entry in items is cast to
 * ContentItem, so a list holding another type throws ClassCastException. Subclasses change the
 * look by overriding bindItem, getImageSize, getViewType and createLayoutManager.
 */
package com.prirera.interact.home.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.events.BlogPostItemChangedEvent
import com.prirera.interact.events.FavouriteChangedEvent
import com.prirera.interact.extensions.canFavourite
import com.prirera.interact.extensions.isFavourite
import com.prirera.interact.helpers.EventHandler
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.LikesCommentsHelper
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.interfaces.IFavouriteService
import com.prirera.interact.models.ContentItem
import com.prirera.interact.services.IAccessibilityService
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

open class BaseContentWidgetAdapter(c: Context): WidgetAdapter(c, false) {
    /**
     * An inner class lets the handlers use the adapter's items and notifyItemChanged. As a
     * separate object, its bus registration can follow attach and detach rather than the adapter's
     * whole life.
     */
    inner class BusListener {
        @Subscribe
        fun onFavouriteChanged(e: FavouriteChangedEvent) {
            val index = indexOfItem(e.id)

            // An index of -1 means the item is not in this widget, so events for items shown
            // elsewhere are ignored.
            if (index >= 0) {
                notifyItemChanged(index)
            }
        }

        @Subscribe
        fun onLikeChanged(e: BlogPostItemChangedEvent) {
            val index = indexOfItem(e.contentItem.id)

            if (index >= 0) {
                notifyItemChanged(index)
            }
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Matches the register call in onAttachedToRecyclerView, so a detached adapter stops
        // redrawing rows.
        bus.unregister(busListener)

        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * A linear scan that returns the first match. Example: for ids [a, b, c], "c" gives 2 and "x"
     * gives -1. With duplicate ids, only the first row is refreshed.
     */
    fun indexOfItem(id: String): Int {
        var i = 0

        for (item in items) {
            if ((item as ContentItem).id == id) {
                return i
            }

            i++
        }

        return -1
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        bus.register(busListener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemViewHolder = holder as ItemViewHolder
        val item = items[position] as ContentItem

        bindItem(item, itemViewHolder, position)
    }

    protected open fun bindItem(item: ContentItem, itemViewHolder: ItemViewHolder, position: Int) {
        itemViewHolder.getTitleView()?.text = item.title
        itemViewHolder.getSummaryView()?.text = item.summary

        val summarizeContent = LikesCommentsHelper.summarizeContent(item, ServiceLocator.Instance.require(IContextService::class.java).context)
        itemViewHolder.getExtraView()?.text = summarizeContent
        // The extra line takes no space when the likes and comments summary is blank.
        itemViewHolder.getExtraView()?.visibility = if (StringHelper.isBlank(summarizeContent)) {
            View.GONE
        } else {
            View.VISIBLE
        }

        // The favourite control is hidden when the item cannot be favourited, but setFavourited
        // still gets the current state.
        itemViewHolder.getFavouriteView()?.visibility = if (item.canFavourite()) View.VISIBLE else View.GONE
        itemViewHolder.setFavourited(item.isFavourite())

        itemViewHolder.getNameView()?.text = item.author
        itemViewHolder.getImageView()?.let {
            // The size argument comes from getImageSize, so subclasses choose it (the horizontal
            // adapter uses 7).
            ImageHelper.loadAssetImage(it, item.assetId, getImageSize(position), R.drawable.page_placeholder)
        }

        refreshCustomText(itemViewHolder.getTitleView())
    }

    protected open fun getImageSize(position: Int): Int {
        return 8
    }

    override fun onActionClicked(position: Int) {
        val item = items[position] as ContentItem

        EventHandler.openPersonProfile(item.authorId, getContext())
    }

    /**
     * These are filled in when the adapter is constructed, so the ServiceLocator must already
     * provide Bus and IAccessibilityService by then.
     */
    private val bus: Bus = ServiceLocator.Instance.require(Bus::class.java)
    private val busListener = BusListener()
    private val accessibilityService = ServiceLocator.Instance.require(IAccessibilityService::class.java)

    override fun onFavouriteClicked(position: Int) {
        val favouriteService = ServiceLocator.Instance.require(IFavouriteService::class.java)
        val item = items[position] as ContentItem

        // The current favourite state decides whether to add or remove. The screen reader
        // announcement is made only when the task result is true; a false result is silent.
        if (item.isFavourite()) {
            favouriteService.removeFavourite(item.id).continueWith {
                if (it.result) {
                    accessibilityService.announce(R.string.cd_favourite_removed)
                }
            }
        } else {
            favouriteService.addFavourite(item.id).continueWith {
                if (it.result) {
                    accessibilityService.announce(R.string.cd_favourite_added)
                }
            }
        }
    }
}
