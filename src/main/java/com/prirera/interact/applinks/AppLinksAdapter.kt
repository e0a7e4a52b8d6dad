/*
 * Binds a list of application links to grid cells and reports taps to one registered listener.
 * Each cell shows an icon, a title, a text colour and a background colour. The view creates the
 * adapter with a first list and replaces its contents through setItems, which redraws every cell.
 * Each holder looks up its item when tapped, so a click refers to the list held at that moment.
 */
package com.prirera.interact.applinks

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.adapters.BaseMvpAdapter
import com.prirera.interact.applinks.model.ApplicationLink
import com.prirera.interact.helpers.ImageHelper

class AppLinksAdapter(applicationLinks: List<ApplicationLink>, context: Context) : BaseMvpAdapter<ApplicationLink>() {
    private var items: List<ApplicationLink> = applicationLinks
    private var clickListener: ClickListener? = null

    interface ClickListener {
        fun onItemClick(item: ApplicationLink)
    }

    fun setClickListener(clickListener: ClickListener) {
        this.clickListener = clickListener
    }

    override fun setItems(newList: List<ApplicationLink>) {
        // The copy keeps later changes to the caller's list from altering what the adapter
        // reports. notifyDataSetChanged then rebinds all visible cells.
        items = ArrayList(newList)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the cell to the parent itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.view_applinks_cell, parent, false)
        return AppLinksViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val appLinksHolder = holder as AppLinksViewHolder
        val item = items[position]
        val backgroundColor = item.backgroundColour
        item.iconUrl?.let {
            // Pick a placeholder icon that contrasts with the cell background; a link without a
            // colour keeps the cell's white background.
            val luminance = ColorUtils.calculateLuminance(backgroundColor ?: Color.WHITE)
            // calculateLuminance runs from 0 for black to 1 for white. A mid grey of 0x808080
            // gives about 0.22, so that cell gets the white placeholder.
            val placeholder = if (luminance < 0.5) R.drawable.ic_applink_white else R.drawable.ic_applink_black
            ImageHelper.loadPathImage(appLinksHolder.icon, it, resourceId = placeholder)
        }
        appLinksHolder.title.text = item.title
        // The colours are set only after resolveColours has filled them; until then the layout's
        // own colours stay.
        item.textColour?.let { appLinksHolder.title.setTextColor(it) }
        item.backgroundColour?.let { appLinksHolder.mainParent.setBackgroundColor(it) }
    }

    inner class AppLinksViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        val icon: ImageView = itemView.findViewById(R.id.icon)
        val title: TextView = itemView.findViewById(R.id.title)
        val mainParent: View = itemView.findViewById(R.id.mainParent)

        init {
            itemView.setOnClickListener(this)
            // Clips the icon to the outline of its view, for example a rounded background shape
            // from the layout.
            icon.clipToOutline = true
        }

        override fun onClick(v: View?) {
            // adapterPosition is -1 while the holder has no bound position, for example during a
            // data change, so such a tap is dropped.
            if (adapterPosition >= 0) {
                clickListener?.onItemClick(items[adapterPosition])
            }
        }
    }
}
