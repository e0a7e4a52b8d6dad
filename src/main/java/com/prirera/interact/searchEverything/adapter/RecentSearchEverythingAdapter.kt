/*
 * Binds a mixed list of header rows and recent-search rows for a RecyclerView, using each row's
 * layout resource id as its view type so onCreateViewHolder can inflate it directly. setItems and
 * clear replace or empty the list and then refresh the whole view, while the view holder sends row
 * clicks, and clicks on a header's clear button, to one shared listener along with the adapter
 * position.
 */
package com.prirera.interact.searchEverything.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.main.BaseRecentsSearchAdapter
import com.prirera.interact.searchEverything.model.RecentSearchEverythingRecords

/*
 * Customised Adapter to support SearchEverything Recent Headers and Items
 */

class RecentSearchEverythingAdapter : BaseRecentsSearchAdapter() {

    private var clickListener: SearchResultsAdapter.ClickListener? = null
    /**
     * Holds header and item rows; setItems stores the caller's list itself, so later changes to
     * that list change what is shown.
     */
    private var items: MutableList<*> = ArrayList<IListItem>()

    fun setOnItemClickListener(clickListener: SearchResultsAdapter.ClickListener?) {
        this.clickListener = clickListener
    }

    public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]!!

        if (item is BaseRecentsSearchAdapter.Header) {
            val headerText = holder.itemView.findViewById<TextView>(R.id.header)
            headerText.text = item.text
            // The clear button takes the tenant accent colour only when tenant colours are known;
            // otherwise its text colour is left unchanged.
            val tenantInformationService = ServiceLocator.Instance.require(ITenantInformationService::class.java)
            val tenantInfo = tenantInformationService.tenantInfo

            if(tenantInfo?.tenantColors != null) {
                val color = tenantInfo?.tenantColors!!.accentColor
                val clear = holder.itemView.findViewById<TextView>(R.id.clear)
                clear.setTextColor(color)
            }
        } else if (item is Item) {
            val itemText = holder.itemView.findViewById<TextView>(R.id.item_text)
            itemText.text = item.record.term

            val picture = holder.itemView.findViewById<ImageView>(R.id.item_icon)
            // Only records whose type equals the SearchEverythingTerm ordinal get the search icon;
            // for any other type the image is cleared, so a recycled view does not keep an old
            // icon.
            if (item.record.type == RecentSearchEverythingRecords.RecordType.SearchEverythingTerm.ordinal) {
                picture.setImageResource(R.drawable.ic_tab_search)
            } else {
                picture.setImageDrawable(null)
            }
        }
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is a layout id returned by getItemViewType, so it is inflated as given.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return CustomViewHolder(view, viewType)
    }

    public override fun getItemViewType(position: Int): Int {
        // A row that is neither a header nor an item throws, so only those two kinds may be put in
        // the list.
        return when (items[position]!!) {
            is BaseRecentsSearchAdapter.Header -> R.layout.recent_search_header_view
            is BaseRecentsSearchAdapter.Item -> R.layout.recent_search_record_view
            else -> throw Error("DEV ERROR: Unexpected type")
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun getItem(position: Int): Any {
        return items[position]!!
    }

    public override fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    public override fun setItems(newItems: ArrayList<BaseRecentsSearchAdapter.IListItem>) {
        items = newItems
        notifyDataSetChanged()
    }

    inner class CustomViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {
            // Record rows react to a click anywhere on the row, header rows only to their clear
            // button; both go to onClick with the clicked view.
            if (viewType == R.layout.recent_search_record_view) {
                itemView.setOnClickListener(this)
            } else if (viewType == R.layout.recent_search_header_view) {
                itemView.findViewById<View>(R.id.clear).setOnClickListener(this)
            }
        }

        /**
         * Clicks are dropped when no listener is set or adapterPosition is negative.
         */
        override fun onClick(view: View) {
            if (clickListener != null && adapterPosition >= 0) {
                clickListener!!.onItemClick(adapterPosition, view)
            }
        }
    }
}
