/*
 * Shows search results in a RecyclerView as four kinds of row: section headers, best-bet headers,
 * animated loading stubs and result cells. getItemViewType picks the kind from flags on each
 * SearchResultsCellState, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills headers directly while result cells go through bindCell and then bindImage. Those two
 * share the searchResultsCellState field, so bindCell must run first. A click on a cell goes to
 * the registered ClickListener, while the favourite icon toggles the favourite through
 * IFavouriteService.
 */
package com.prirera.interact.searchEverything.adapter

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
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.interfaces.IFavouriteService
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.searchEverything.model.SearchResultsCellState
import de.hdodenhof.circleimageview.CircleImageView

class SearchResultsAdapter (searchResultsCellStateList: ArrayList<SearchResultsCellState>) : CustomHeaderAdapter<SearchResultsCellState>() {

    /**
     * View type codes; they only need to differ from one another, because onCreateViewHolder and
     * bindSectionHeader compare against them.
     */
    private val cellViewType: Int = 1
    private val stubViewType: Int = 2
    private var headerViewType: Int = 0
    private val bestBetHeaderViewType: Int = 4
    private var clickListener: ClickListener? = null
    /**
     * Set by bindCell for the row being bound and read by bindImage right after, so it holds the
     * cell bound most recently.
     */
    private lateinit var searchResultsCellState: SearchResultsCellState
    /**
     * searchResultType value that switches a cell to job-title text and person images.
     */
    private val personTypeName: String = "Person"

    abstract class ClickListener {
        abstract fun onItemClick(position: Int, view: View?)
    }

    fun setOnItemClickListener(clickListener: ClickListener) {
        this.clickListener = clickListener
    }

    inner class SearchResultsViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        /**
         * The views kept nullable here are reached with ?. when binding; the same holder class is
         * used for both stub cells and full cells.
         */
        val titleView: TextView?
        val valueView: TextView?
        val imageView: CircleImageView
        val bestBetImageView: ImageView
        val favIconView: ImageView?

        init {
            titleView = view.findViewById(R.id.searchTitle)
            valueView = view.findViewById(R.id.searchValue)
            imageView = view.findViewById(R.id.searchImage)
            bestBetImageView = view.findViewById(R.id.searchBestBetImage)
            favIconView = view.findViewById(R.id.favIcon)
            view.setOnClickListener(this)
        }


        override fun onClick(view: View?) {
            // A negative position, meaning the holder is no longer bound to a row, is ignored, and
            // nothing happens when no listener is set.
            if (adapterPosition >= 0) clickListener?.onItemClick(adapterPosition, view)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == headerViewType) {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.custom_search_view_header_view, parent, false)
            viewHolder = SectionHeaderViewHolder(view)
        }  else if (viewType == bestBetHeaderViewType) {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.search_view_best_bet_header_view, parent, false)
            viewHolder = SectionHeaderViewHolder(view)
        } else if (viewType == stubViewType) {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.search_results_each_cell_stub, parent, false)
            prepareStubView(view)
            viewHolder = SearchResultsViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.search_results_each_cell_view, parent, false)
            viewHolder = SearchResultsViewHolder(view)
        }
        return viewHolder
    }

    /**
     * Flags are checked in this order, so a row marked as both best bet and section shows as a
     * best-bet header, and a placeholder that is also a section shows as a header.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            items[position].isSectionBestBet -> bestBetHeaderViewType
            items[position].isSection -> headerViewType
            items[position].isPlaceholder -> stubViewType
            else -> cellViewType
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Returns true when the row needs no cell binding: headers get their title here and stubs keep
     * their inflated, animated content, so onBindViewHolder stops early.
     */
    private fun bindSectionHeader(position: Int, holder: RecyclerView.ViewHolder): Boolean {
        if (headerViewType == getItemViewType(position) || bestBetHeaderViewType == getItemViewType(position)){
            val holder = holder as SectionHeaderViewHolder
            val item = items.get(position)
            holder.titleView!!.text = item.searchTitleResult
            return true
        }
        else if (stubViewType == getItemViewType(position)) {
            return true
        }
        return false
    }

    private fun bindCell(holder: RecyclerView.ViewHolder, position: Int): SearchResultsViewHolder {
        val holder = holder as SearchResultsViewHolder

        searchResultsCellState = items.get(position)
        holder.titleView?.text = StringHelper.formatText(searchResultsCellState.searchTitleResult)

        // People show their job title under the name; other results show searchValueResult.
        if (searchResultsCellState.searchResultType  == personTypeName) {
            holder.valueView?.text = StringHelper.formatText(searchResultsCellState.searchResultJobTitle)
        }
        else {
            holder.valueView?.text = StringHelper.formatText(searchResultsCellState.searchValueResult)
        }
        if (searchResultsCellState.searchResultIsBestBet) {
            holder.bestBetImageView.visibility = View.VISIBLE
        } else {
            holder.bestBetImageView.visibility = View.GONE
        }
        holder.favIconView?.visibility = if (searchResultsCellState.canFavourite) View.VISIBLE else View.GONE
        holder.favIconView?.setImageResource(if (searchResultsCellState.isFavourite) R.drawable.ic_favourited else R.drawable.ic_favourite)

        // Only favourited icons get the tenant accent tint, and only when tenant colours are
        // known.
        if (searchResultsCellState.isFavourite) {
            val favIcon = holder.favIconView?.getDrawable()
            if (favIcon != null) {
                ServiceLocator.Instance.require(ITenantInformationService::class.java).tenantInfo?.tenantColors?.let {
                    DrawableCompat.setTint(favIcon,
                            it.accentColor)
                }
            }
        }
        holder.favIconView?.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {

                    // Reads the row by the position captured at bind time and only asks the
                    // service to add or remove the favourite; this adapter does not change
                    // isFavourite or rebind the row here.
                    val cellState = items[position]
                    if (cellState.canFavourite) {
                        val favouriteService = ServiceLocator.Instance.require(IFavouriteService::class.java)
                        if (cellState.isFavourite == true) {
                            favouriteService.removeFavourite(cellState.searchResultID)
                        } else {
                            favouriteService.addFavourite(cellState.searchResultID)
                        }
                    }
            }
        })
        return holder
    }

    /**
     * Passes the stub layout's title, value, image and best-bet ids to the base class animation.
     */
    private fun prepareStubView(view: View) {
        super.animateStubViews(view,
                R.id.searchTitle,
                R.id.searchValue,
                R.id.searchImage,
                R.id.searchBestBetImage)
    }

    /**
     * Error assets get a fixed local image, the silhouette for people and the page placeholder for
     * anything else; every other asset id is loaded with the same type-based placeholder. For
     * example, a person whose asset id is an error asset stops at the first return.
     */
    private fun bindImage(holder: SearchResultsViewHolder) {
        if(ImageHelper.isErrorAsset(searchResultsCellState.searchImageAssetID)) {
            if (searchResultsCellState.searchResultType  == personTypeName) {
                holder.imageView.setImageResource(R.drawable.person_silhouette)
                return
            }
        }

        if (ImageHelper.isErrorAsset(searchResultsCellState.searchImageAssetID)) {
            if (searchResultsCellState.searchResultType  != personTypeName) {
                holder.imageView.setImageResource(R.drawable.page_placeholder)
                return
            }
        }

        val placeholderResourceID = if (searchResultsCellState.searchResultType  != personTypeName) R.drawable.page_placeholder else R.drawable.person_silhouette
        ImageHelper.loadAssetImage(holder.imageView,
                searchResultsCellState.searchImageAssetID, 5, placeholderResourceID)
    }

    /**
     * Headers and stubs are handled in bindSectionHeader; cells are bound for text first because
     * bindImage reads the state bindCell has just stored.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (bindSectionHeader(position, holder)) {
            return
        }
        else {
            val searchResultsViewHolder = bindCell(holder, position)
            bindImage(searchResultsViewHolder)
        }
    }

    /**
     * Hands the constructor list to the base class, which holds the items read through items.
     */
    init {
        super.setItems(searchResultsCellStateList)
    }
}
