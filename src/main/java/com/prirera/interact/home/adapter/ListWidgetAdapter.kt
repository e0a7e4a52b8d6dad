/*
 * Vertical content list in which every position, including the first, uses the same normal cell
 * layout.
 */
package com.prirera.interact.home.adapter

import android.content.Context
import com.prirera.interact.R

class ListWidgetAdapter(context: Context) : BaseContentWidgetAdapter(context) {

    override fun getViewType(position: Int): Int {
        return R.layout.widget_vertical_list_content_cell_normal
    }

}
