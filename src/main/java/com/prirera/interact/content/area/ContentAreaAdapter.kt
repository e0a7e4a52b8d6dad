/*
 * Shows search results in a RecyclerView, where each item is either a placeholder or a real
 * result. getItemViewType picks a layout from the item's isPlaceholder flag. onCreateViewHolder
 * inflates that layout and sets up stub animation once per holder, and onBindViewHolder fills only
 * real rows. Holders look up their item by adapterPosition in the items list that the constructor
 * passes to setItems. Tapping a row opens the result's URL, and tapping the favourite icon asks
 * IFavouriteService to add or remove the result.
 */
package com.prirera.interact.content.area

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.adapters.CustomHeaderAdapter
import com.prirera.interact.helpers.EventHandler
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.LikesCommentsHelper
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.interfaces.IFavouriteService
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.searchEverything.model.SearchResultsCellState

class ContentAreaAdapter(searchResultsCellStateList: ArrayList<SearchResultsCellState>) : CustomHeaderAdapter<SearchResultsCellState>() {
    private val normalLayoutRes: Int = R.layout.widget_vertical_list_content_cell_normal
    private val stubLayoutRes: Int = R.layout.widget_vertical_list_content_cell_stub

    /**
     * One holder class serves both layouts. The view references are nullable because findViewById
     * returns null for ids a layout lacks, and every use goes through a safe call.
     */
    inner class ItemViewHolder(val view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        var titleView: TextView? = view.findViewById(R.id.title)
        var summaryView: TextView? = view.findViewById(R.id.summary)
        var imageView: ImageView? = view.findViewById(R.id.image)
        var authorView: TextView? = view.findViewById(R.id.author)
        var statsView: TextView? = view.findViewById(R.id.stats)
        var favouriteImage: ImageView? = view.findViewById(R.id.favouriteImage)

        init {
            view.isClickable = true
            view.isFocusable = false
            view.setOnClickListener(this)
            favouriteImage?.isFocusable = false
            // The position is read at tap time, so it matches the row's current place. It is -1
            // for a detached holder, and toggleFavourite rejects that value.
            favouriteImage?.setOnClickListener { toggleFavourite(adapterPosition) }
            // Clips the image to the outline of its background shape.
            imageView?.clipToOutline = true
        }

        override fun onClick(v: View?) {
            val position = adapterPosition
            // adapterPosition is -1 when the holder no longer maps to an item.
            if (position < 0) return
            val searchResult = items.get(position)
            // The result's URL must be non-null. The title goes along with it.
            EventHandler.openUrlInSection(searchResult.searchResultURL!!, v?.context, searchResult.searchTitleResult)
        }
    }

    init {

        // The base class stores the list, and all later lookups go through items.
        setItems(searchResultsCellStateList)
    }

    /**
     * Stub positions are those whose view type equals the stub layout id.
     */
    private fun isStubPosition(position: Int): Boolean {
        return stubLayoutRes == getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val viewHolder: ItemViewHolder
        // Stub setup runs once when a holder is created, not on each bind.
        if (viewType == stubLayoutRes) {
            val stubView = inflater.inflate(viewType, parent, false)
            setupStubView(stubView)
            viewHolder = ItemViewHolder(stubView)
        } else {
            val view = inflater.inflate(viewType, parent, false)
            viewHolder = ItemViewHolder(view)
        }
        return viewHolder
    }

    // The view type is the layout resource to inflate
    override fun getItemViewType(position: Int): Int {
        // A list of placeholder then result gives the types stub, normal.
        return if (items.get(position).isPlaceholder) stubLayoutRes else normalLayoutRes
    }

    /**
     * The current isFavourite flag decides between remove and add. Items that cannot be favourited
     * are ignored.
     */
    fun toggleFavourite(position: Int) {
        if (position < 0) return
        val state = items.get(position)
        if (!state.canFavourite) return
        val favouriteService = ServiceLocator.Instance.require(IFavouriteService::class.java)
        if (state.isFavourite) {
            favouriteService.removeFavourite(state.searchResultID)
        } else {
            favouriteService.addFavourite(state.searchResultID)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    private fun bindItem(holder: ItemViewHolder, position: Int) {
        val item = items.get(position)
        holder.titleView?.setText(StringHelper.formatText(item.searchTitleResult))
        holder.summaryView?.setText(StringHelper.formatText(item.searchValueResult))
        holder.authorView?.setText(StringHelper.formatText(item.searchResultJobTitle))
        holder.statsView?.setText(LikesCommentsHelper.summarize(item.noOfLikes, item.noOfComments, holder.view.context, false))
        // Known error assets show the placeholder drawable without a load. Other assets load with
        // the same drawable as fallback.
        if (ImageHelper.isErrorAsset(item.searchImageAssetID)) {
            holder.imageView?.setImageResource(R.drawable.page_placeholder)
        } else {
            ImageHelper.loadAssetImage(holder.imageView, item.searchImageAssetID, 5, R.drawable.page_placeholder)
        }

        // GONE removes the icon from layout, so it takes no space.
        holder.favouriteImage?.visibility = if (item.canFavourite) View.VISIBLE else View.GONE
        holder.favouriteImage?.setImageResource(if (item.isFavourite) R.drawable.ic_favourited else R.drawable.ic_favourite)
        // Only the favourited icon gets the tenant accent tint. The tint is skipped when tenant
        // info or its colours are missing.
        if (item.isFavourite
        ) {
            val drawable = holder.favouriteImage?.getDrawable()
            if (drawable != null) {
                val tenantInfo = ServiceLocator.Instance.require(ITenantInformationService::class.java).tenantInfo
                if (tenantInfo != null) {
                    val tenantColors = tenantInfo.tenantColors
                    if (tenantColors != null) {
                        DrawableCompat.setTint(drawable, tenantColors.accentColor)
                    }
                }
            }
        }
        // The description names the action a tap would perform.
        holder.favouriteImage?.setContentDescription(holder.view.context.getString(if (item.isFavourite) R.string.cd_favourites_remove else R.string.cd_favourites_add))
    }

    private fun setupStubView(view: View) {
        super.animateStubViews(view, R.id.title, R.id.summary, R.id.image, R.id.author)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Implement an if/else here if you want to display something else for the placeholder
        if (isStubPosition(position)) return
        // The cast holds because onCreateViewHolder creates only ItemViewHolder instances.
        val itemViewHolder = holder as ItemViewHolder
        bindItem(itemViewHolder, position)
    }
}
