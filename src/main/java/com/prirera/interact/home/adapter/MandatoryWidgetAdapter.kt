package com.prirera.interact.home.adapter

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.adapters.layoutmanager.HomePageLinearLayoutManager
import com.prirera.interact.models.ContentItem

class MandatoryWidgetAdapter(context: Context) : BaseContentWidgetAdapter(context) {

    private val adapterContext: Context = context
    override fun bindItem(item: ContentItem, itemViewHolder: WidgetAdapter.ItemViewHolder, position: Int) {
        super.bindItem(item, itemViewHolder, position)
        // Apply announcement of this item to the entire row
        itemViewHolder.itemView.findViewById<View>(R.id.mainParent).contentDescription = adapterContext.getString(R.string.cd_mandatory_reads_format, item.title)
    }

    /**
     * Rows scroll horizontally. The value passed to setInitialPrefetchItemCount is taken from items.size when the layout
     * manager is created.
     */
    override fun createLayoutManager(context: Context): RecyclerView.LayoutManager {
        return HomePageLinearLayoutManager(context, RecyclerView.HORIZONTAL, false).apply {
            setInitialPrefetchItemCount(items.size + 1)
        }
    }

    override fun getViewType(position: Int): Int {
        return R.layout.widget_mandatory_reads_cell
    }

}
