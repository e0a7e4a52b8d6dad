/*
 * Shows content items in a two-column grid with the clean list cell for every position; binding,
 * bus updates and favourites come from BaseContentWidgetAdapter.
 */
package com.prirera.interact.home.adapter

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.adapters.layoutmanager.HomePageGridLayoutManager

class CleanListWidgetAdapter(c: Context): BaseContentWidgetAdapter(c) {
    override fun createLayoutManager(context: Context): RecyclerView.LayoutManager {
        return HomePageGridLayoutManager(context, 2)
    }

    override fun getViewType(position: Int): Int {
        return R.layout.widget_clean_list_content_cell
    }
}
