/*
 * Holds the title TextView of a search section header row, looked up once when the holder is
 * created.
 */
package com.prirera.interact.searchEverything.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R

class SectionHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.headerTitleTextview)
}
