/*
 * Vertical content list whose first row is a larger hero cell. Every row shows the author joined
 * by a bullet with the relative start time, and loads the avatar from the item's assetId.
 */
package com.prirera.interact.home.adapter

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.models.ContentItem

class ListWithPreviewWidgetAdapter(context: Context) : BaseContentWidgetAdapter(context) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        val itemHolder = holder as WidgetAdapter.ItemViewHolder
        val item = items[position] as ContentItem

        itemHolder.getNameView()?.text = StringHelper.joinWithBullet(item.author, StringHelper.getRelativeTime(StringHelper.parseUtcDate(item.startDate)))
        ImageHelper.loadAssetImage(itemHolder.getAvatarView(), item.assetId, 5, R.drawable.person_silhouette)
    }

    /**
     * Position 0 uses image size 7 to match the hero layout chosen in getViewType; other rows keep
     * the base size.
     */
    override fun getImageSize(position: Int): Int {
        return if (position == 0) 7 else super.getImageSize(position)
    }

    override fun getViewType(position: Int): Int {
        return if (position == 0) R.layout.widget_vertical_list_with_preview_content_cell_hero else R.layout.widget_vertical_list_with_preview_content_cell_normal
    }
}
