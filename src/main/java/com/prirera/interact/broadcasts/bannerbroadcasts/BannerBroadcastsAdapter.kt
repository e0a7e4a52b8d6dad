/*
 * Feeds a RecyclerView with one cell per banner notification. Each cell shows the banner's title
 * and message, and each item decides whether its dismiss and read-more controls appear. The list
 * passed in is kept by reference, so the adapter reads whatever the caller currently holds in it.
 * Button taps are turned into the holder's current adapter position and passed to one listener set
 * through setClickListener; with no listener set, taps do nothing.
 */
package com.prirera.interact.broadcasts.bannerbroadcasts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.broadcasts.blockingnotifications.model.BannerNotifications
import com.prirera.interact.interfaces.ITenantInformationService

class BannerBroadcastsAdapter(bannerList: ArrayList<BannerNotifications>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var banners: List<BannerNotifications> = bannerList
    private val itemViewType = 1
    private var clickListener: ClickListener? = null

    /**
     * Every cell uses the same layout, so one fixed type is returned for all positions.
     */
    override fun getItemViewType(position: Int): Int = itemViewType

    fun setClickListener(clickListener: ClickListener) {
        this.clickListener = clickListener
    }

    /**
     * Callbacks get the position in the banners list and the whole cell view; read-more also gets
     * that banner's pageUrl.
     */
    abstract class ClickListener {
        abstract fun onReadMoreClick(position: Int, view: View?, urlString: String)
        abstract fun onDismissClick(position: Int, view: View?)
    }

    inner class BannerNotificationsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleText: TextView? = itemView.findViewById<TextView?>(R.id.broadcastAlertTitleText)
        val messageText: TextView? = itemView.findViewById<TextView?>(R.id.broadcastAlertMessageText)
        val readMoreButton: Button? = itemView.findViewById<Button?>(R.id.broadcastAlertReadMoreButton)
        val dismissButton: ImageView? = itemView.findViewById<ImageView?>(R.id.broadcastAlertDismissButton)

        init {
            itemView.findViewById<ConstraintLayout?>(R.id.broadcastAlertOuter)

            // When present, the tenant accent colour tints the read-more button background; with
            // no tenant info or colour, the layout's own styling stays.
            var accentColor = ServiceLocator.Instance.require(ITenantInformationService::class.java).tenantInfo?.tenantColors?.accentColor
            accentColor?.let { color->
                readMoreButton?.background?.setTint(color)
            }

            readMoreButton?.setOnClickListener() {
                // adapterPosition is NO_POSITION while the item is being removed or is not yet
                // laid out, so such taps are dropped instead of indexing the list.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    clickListener?.onReadMoreClick(position, this.itemView, banners[position].pageUrl)
                }
            }
            dismissButton?.setOnClickListener() {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    clickListener?.onDismissClick(position, this.itemView)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.banner_broadcast_each_cell_view, parent, false)
        return BannerNotificationsViewHolder(view)
    }

    override fun getItemCount(): Int {
        return banners.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as BannerNotificationsViewHolder
        banners.get(position).let { notification ->
            holder.titleText?.text = notification.title
            holder.messageText?.text = notification.message
            // Dismiss shows only when the banner allows it and needs no acknowledgement;
            // allowDismiss true with requiresAcknowledgement true hides it.
            if (notification.allowDismiss && !notification.requiresAcknowledgement) {
                holder.dismissButton?.visibility = View.VISIBLE
            }
            else {
                holder.dismissButton?.visibility = View.GONE
            }

            // Read-more hides only when linksToPage is false and pageUrl is empty; linksToPage
            // false with a non-empty pageUrl still shows it.
            if (!(notification.linksToPage || notification.pageUrl.length != 0)) {
                holder.readMoreButton?.visibility = View.GONE
            }
            else {
                holder.readMoreButton?.visibility = View.VISIBLE
            }
        }
    }
}
