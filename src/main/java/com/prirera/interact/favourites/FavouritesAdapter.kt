/*
 * Shows favourite items in a RecyclerView, picking a header, placeholder or normal cell layout
 * from each item's flags. setItems swaps in a copy of the new list and rebinds every row.
 * Placeholder cells fade in when their view is first inflated and receive no data on bind. Normal
 * cells load either an asset image or a path image, fill in their text, and show a favourite icon
 * tinted with the tenant accent colour when set. Taps on the cell, the favourite icon or the
 * author go to the optional ClickListener with the holder's current adapter position.
 */
package com.prirera.interact.favourites

import android.animation.AnimatorSet
import android.animation.TimeInterpolator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.adapters.BaseMvpAdapter
import com.prirera.interact.favourites.model.FavouritesCellState
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.views.CustomTextView

/**
 * The constructor list is used directly as the initial data; only setItems copies its input.
 */
class FavouritesAdapter(list: ArrayList<FavouritesCellState>, private val context: Context) :
    BaseMvpAdapter<FavouritesCellState>() {

    private val normalViewType = 0
    private val stubViewType = 1
    private val headerViewType = 2
    private val interpolator: TimeInterpolator = AccelerateDecelerateInterpolator()

    private var clickListener: ClickListener? = null

    private var items = list

    interface ClickListener {
        fun onAuthorClicked(position: Int, view: View?)
        fun onCellClicked(position: Int, view: View?)
        fun onFavouriteClicked(position: Int, view: View?)
    }

    /**
     * ArrayList(newList) copies the list, so later edits to the caller's list do not reach the
     * adapter until setItems is called again.
     */
    override fun setItems(newList: MutableList<FavouritesCellState>) {
        items = ArrayList(newList)
        notifyDataSetChanged()
    }

    /**
     * The placeholder flag is checked before the header flag, so an item with both set is shown as
     * a stub; the no-argument FavouritesCellState is one example, since it sets isPlaceholder to
     * true.
     */
    override fun getItemViewType(position: Int): Int =
        when {
            items[position].isPlaceholder -> stubViewType
            items[position].isHeader -> headerViewType
            else -> normalViewType
        }

    fun setClickListener(clickListener: ClickListener) {
        this.clickListener = clickListener
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            headerViewType -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.favourite_cell_header, parent, false)
                FavouritesViewHolder(view)
            }
            stubViewType -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.favourite_cell_stub, parent, false)
                // This runs only when a stub view is newly inflated, so a recycled stub holder
                // does not play the fade again.
                applyEntranceAnimation(view)
                FavouritesViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.favourite_cell_normal, parent, false)
                FavouritesViewHolder(view)
            }
        }

    private fun applyEntranceAnimation(view: View) {
        val scale = getAnimatorDurationScale(view.context)

        // Only animate when the animator duration scale allows it
        if (scale > 0) {
            val animateIn = AnimatorSet()
            animateIn.playTogether(
                createAlphaAnimator(view.findViewById(R.id.icon)),
                createAlphaAnimator(view.findViewById(R.id.title)),
                createAlphaAnimator(view.findViewById(R.id.author)),
                createAlphaAnimator(view.findViewById(R.id.summary))
            )

            animateIn.interpolator = interpolator
            // The 500 ms base is multiplied by the system scale: a scale of 0.5 gives 250 ms, and
            // 2 gives 1000 ms.
            animateIn.duration = (500 * scale).toLong()
            animateIn.start()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // A header row takes no item data and only puts a fixed title string into its summary
        // view.
        if (headerViewType == getItemViewType(position)) {
            val holder = holder as FavouritesViewHolder
            holder.summary?.text = context.getString(R.string.pages_favourites_title)
        } else if (stubViewType == getItemViewType(position)) {
            return
        } else {
            val itemHolder = holder as FavouritesViewHolder
            val item = items[position]


            val assetId = item.assetId
            // An asset id takes precedence, and the person image path is used only when assetId is
            // null.
            if (null != assetId) {
                ImageHelper.loadAssetImage(
                    itemHolder.icon,
                    assetId,
                    8,
                    placeholderResourceId = R.drawable.page_placeholder
                )
            } else {
                ImageHelper.loadPathImage(
                    itemHolder.icon,
                    item.personImage,
                    null,
                    resourceId = R.drawable.page_placeholder
                )
            }

            itemHolder.summary?.text = item.summary
            itemHolder.author?.text = item.author
            // A blank author hides the author line, and the title is then allowed four lines
            // instead of three to use the freed space.
            itemHolder.author?.visibility =
                if (!StringHelper.isBlank(item.author)) View.VISIBLE else View.GONE
            itemHolder.title?.text = item.title
            itemHolder.title?.maxPrimaryLines =
                if (StringHelper.isBlank(item.author)) 4 else 3
            itemHolder.setFavourite(item.isFavourite)
        }
    }

    /**
     * One holder class serves all three layouts, so each view is nullable and stays null when a
     * layout lacks it.
     */
    inner class FavouritesViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        val icon: ImageView? = itemView.findViewById(R.id.icon)
        val title: CustomTextView? = itemView.findViewById(R.id.title)
        val summary: TextView? = itemView.findViewById(R.id.summary)
        val author: TextView? = itemView.findViewById(R.id.author)

        private val favouriteImage = itemView.findViewById<ImageView>(R.id.favouriteImage)

        override fun onClick(v: View?) {
            // adapterPosition is negative while the holder is not tied to a bound item, so taps
            // during removal or relayout are dropped.
            if (adapterPosition >= 0)
                clickListener?.onCellClicked(adapterPosition, v)
        }

        init {
            itemView.setOnClickListener(this)
            // Clipping to the outline lets the icon follow the shape of its background.
            icon?.clipToOutline = true

            favouriteImage?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (adapterPosition >= 0)
                        clickListener?.onFavouriteClicked(adapterPosition, view)
                }
            })

            author?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (adapterPosition >= 0)
                        clickListener?.onAuthorClicked(adapterPosition, view)
                }
            })
        }

        /**
         * The content description and the icon are both switched on the flag, so screen readers
         * announce the action the tap would take.
         */
        fun setFavourite(favourite: Boolean) {
            val resources = favouriteImage?.context?.resources


            favouriteImage?.contentDescription =
                resources?.let { if (favourite) it.getString(R.string.cd_favourites_remove) else it.getString(R.string.cd_favourites_add) }
            favouriteImage?.setImageResource(if (favourite) R.drawable.ic_favourited else R.drawable.ic_favourite)

            // The tint is applied only to the favourited drawable, and the accent colour comes
            // from the tenant service held by ServiceLocator.
            if (favourite) {
                (favouriteImage?.drawable)?.apply {
                    DrawableCompat.setTint(
                        this,
                        ServiceLocator.Instance.require(
                            ITenantInformationService::class.java
                        ).tenantInfo.tenantColors.accentColor
                    )
                }
            }
        }
    }
}
