/*
 * Base adapter for widget item lists. It inflates each cell from the layout resource id passed as
 * the view type and wraps it in an ItemViewHolder, which looks up optional child views and routes
 * their clicks to open hooks. Row clicks open the item through EventHandler, while favourite,
 * action and options clicks do nothing unless a subclass overrides them. When a widget id has been
 * set, attaching to a RecyclerView reports the widget as shown to IWidgetService and detaching
 * reports it as hidden. So setWidgetId must be called before attachment for this reporting to
 * happen.
 */
package com.prirera.interact.home.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.adapters.BroadcastHeaderAdapter
import com.prirera.interact.helpers.EventHandler
import com.prirera.interact.home.interfaces.IWidgetItem
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.interfaces.IWidgetService
import com.prirera.interact.models.Widget
import com.prirera.interact.views.CustomTextView
import de.hdodenhof.circleimageview.CircleImageView

abstract class WidgetAdapter(context: Context, showBroadcastBanner: Boolean) : BroadcastHeaderAdapter<IWidgetItem>(context, showBroadcastBanner) {

    private val adapterContext: Context = context
    /**
     * While null, attach and detach are not reported to IWidgetService.
     */
    private var widgetId: String? = null

    fun setWidgetId(id: String?) {
        widgetId = id
    }

    /**
     * viewType is used directly as a layout resource id, so a subclass's getViewType must return
     * R.layout values.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return ItemViewHolder(view)
    }

    /**
     * Empty by default; subclasses override it to react to favourite taps and receive
     * adapterPosition, which may be -1.
     */
    open fun onFavouriteClicked(position: Int) {

    }

    open fun onActionClicked(position: Int) {

    }

    fun getContext(): Context {
        return adapterContext
    }

    /**
     * adapterPosition is -1 (RecyclerView.NO_POSITION) for a holder that is no longer bound, so
     * negative positions are ignored. Otherwise the item at that index is passed to
     * EventHandler.openWidgetItem.
     */
    open fun handleItemClick(position: Int) {
        if (position < 0) {
            return
        }

        val item = items[position] as IWidgetItem
        EventHandler.openWidgetItem(item)
    }

    open fun onItemViewClicked(source: View, position: Int) {

    }

    /**
     * Only a CustomTextView has an ellipsis to refresh; other views and null are ignored.
     */
    fun refreshCustomText(view: TextView?) {
        if (view is CustomTextView) {
            view.refreshEllipsis()
        }
    }

    open fun setupCustomisation(widgetViewHolder: WidgetsAdapter.WidgetViewHolder, widget: Widget, widgetsAdapter: WidgetsAdapter) {

    }

    /**
     * Every child lookup is nullable because each cell layout contains only some of these ids. A
     * missing view gets no listener, and its getter returns null.
     */
    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        private val rootView = view
        private var titleView: TextView? = rootView.findViewById(R.id.title)
        private var summaryView: TextView? = rootView.findViewById(R.id.summary)
        private var imageView: ImageView? = rootView.findViewById(R.id.image)
        private var avatarView: CircleImageView? = rootView.findViewById(R.id.avatar)
        private var nameView: TextView? = rootView.findViewById(R.id.name)
        private var countView: TextView? = rootView.findViewById(R.id.countText)
        private var extraView: TextView? = rootView.findViewById(R.id.extraText)
        private var favouriteView: ImageView? = rootView.findViewById(R.id.favouriteImage)
        private var likeView: ImageView? = rootView.findViewById(R.id.likeImage)
        private var mediaRecyclerView: RecyclerView? = rootView.findViewById(R.id.mediaAttachmentsRecyclerView)
        private var attachmentsLayout: LinearLayout? = rootView.findViewById(R.id.documentAndOtherAttachmentsLinearLayout)
        private var showAllCard: CardView? = rootView.findViewById(R.id.show_all_attachments)
        private var seeAllText: TextView? = rootView.findViewById(R.id.see_all_text)
        private var optionsView: View? = rootView.findViewById(R.id.options)
        private var pendingOverlay: View? = rootView.findViewById(R.id.pending_post_overlay)

        /**
         * Listeners read adapterPosition at click time instead of capturing it here, so a recycled
         * holder reports its current position. The row and the show-all card both go through
         * onClick, and the name, count and avatar views share onActionClicked.
         */
        init {
            rootView.setOnClickListener(this)
            favouriteView?.setOnClickListener { onFavouriteClicked(adapterPosition) }
            nameView?.setOnClickListener { onActionClicked(adapterPosition) }
            countView?.setOnClickListener { onActionClicked(adapterPosition) }
            avatarView?.setOnClickListener { onActionClicked(adapterPosition) }
            optionsView?.setOnClickListener { onItemViewClicked(it, adapterPosition) }
            showAllCard?.setOnClickListener(this)
            imageView?.let {
                // Clip the image to its outline for rounded corners
                it.clipToOutline = true
            }
        }

        fun getAvatarView(): CircleImageView? {
            return avatarView
        }

        fun getNameView(): TextView? {
            return nameView
        }

        fun getCountView(): TextView? {
            return countView
        }

        fun getLikeView(): ImageView? {
            return likeView
        }

        fun getFavouriteView(): ImageView? {
            return favouriteView
        }

        fun getAttachmentsLayout(): LinearLayout? {
            return attachmentsLayout
        }

        fun getImageView(): ImageView? {
            return imageView
        }

        fun getExtraView(): TextView? {
            return extraView
        }

        fun getMediaRecyclerView(): RecyclerView? {
            return mediaRecyclerView
        }

        fun getOptionsView(): View? {
            return optionsView
        }

        fun getPendingOverlay(): View? {
            return pendingOverlay
        }

        fun getShowAllCard(): CardView? {
            return showAllCard
        }

        fun getSeeAllText(): TextView? {
            return seeAllText
        }

        fun getSummaryView(): TextView? {
            return summaryView
        }

        fun getTitleView(): TextView? {
            return titleView
        }

        /**
         * Updates the favourite icon and its accessibility description. The accent tint is applied
         * only when the item is favourited and a tenant accent colour exists; otherwise the
         * drawable keeps its resource colour.
         */
        fun setFavourited(isFavourited: Boolean) {
            val context = itemView.context
            val resources = context.resources
            favouriteView?.let{
                it.contentDescription = resources.getString(if (isFavourited) R.string.cd_favourites_remove else R.string.cd_favourites_add)
            }
            favouriteView?.setImageResource(if (isFavourited) R.drawable.ic_favourited else R.drawable.ic_favourite)
            if (isFavourited) {
                favouriteView?.drawable?.let {
                    val tenantInfo = ServiceLocator.Instance.require(ITenantInformationService::class.java).tenantInfo
                    tenantInfo?.tenantColors?.accentColor?.let { accentColor ->
                        DrawableCompat.setTint(it, accentColor)
                    }
                }
            }
        }

        /**
         * Only the like icon's content description changes here; the icon image itself is left as
         * it is.
         */
        fun setLiked(isLiked: Boolean) {
            val context = itemView.context
            val resources = context.resources
            likeView?.let{
                it.contentDescription = resources.getString(if (isLiked) R.string.cd_like_remove else R.string.cd_like_add)
            }
        }

        override fun onClick(v: View?) {
            handleItemClick(adapterPosition)
        }
    }

    /**
     * Pairs with onAttachedToRecyclerView: hideWidget receives the current widget id, and nothing
     * is reported while the id is null.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)

        widgetId?.let {
            ServiceLocator.Instance.require(IWidgetService::class.java).hideWidget(it)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        widgetId?.let {
            ServiceLocator.Instance.require(IWidgetService::class.java).showWidget(it)
        }
    }
}
