/*
 * Holds the views MenuAdapter binds for one row; the disclosure arrow and expanded notch are
 * nullable, so layouts without those ids still bind.
 */
package com.prirera.interact.topMenu

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R

/** Simple [RecyclerView.ViewHolder] implementation for [MenuAdapter]. **/
class MenuViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val rootView: View = view
    val disclosure: ImageView? = rootView.findViewById(R.id.menu_item_disclosure)
    val titleView: TextView = rootView.findViewById(R.id.menu_item_text)
    val expandedNotch: View? = rootView.findViewById(R.id.menu_item_expanded_notch)
}
