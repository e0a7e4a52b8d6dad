/*
 * Shows a home screen of widgets, where each row holds its own inner RecyclerView driven by a
 * per-widget adapter. The init block maps every supported pair of layout type and widget type to a
 * WidgetDetails record: a layout resource, a span, the title and button view ids, and an adapter
 * class. The layout resource id also serves as the view type, so onCreateViewHolder finds the
 * record again by layout id. onBindViewHolder fills in the row text, builds the inner adapter by
 * reflection and subscribes the row to the widget's LiveData, which feeds each new list to the
 * inner adapter. setItems drops widgets that have no loaded items, and header rows from the base
 * class span the full width.
 */
package com.prirera.interact.home.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.material.button.MaterialButton
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.ExtendedContentActivity
import com.prirera.interact.activities.ExtendedTimelineActivity
import com.prirera.interact.adapters.BroadcastHeaderAdapter
import com.prirera.interact.broadcasts.IBroadcastsService
import com.prirera.interact.enums.WidgetLayoutType
import com.prirera.interact.enums.WidgetType
import com.prirera.interact.extensions.layoutType
import com.prirera.interact.extensions.widgetType
import com.prirera.interact.home.model.WidgetEx
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.interfaces.ISharedPreferencesService
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.models.Widget
import com.prirera.interact.services.WidgetService
import java.lang.reflect.Constructor
import java.util.Locale

/**
 * Binding casts the given context to LifecycleOwner, and openWidget uses it to start activities.
 */
class WidgetsAdapter(context: Context) : BroadcastHeaderAdapter<WidgetEx>(context) {

    private val adapterContext = context
    private val preferences : ISharedPreferencesService = ServiceLocator.Instance.require(
        ISharedPreferencesService::class.java)
    /**
     * This flag is read with a default of true, so the mandatory reads warning appears on every
     * bind until its close button stores false.
     */
    private val mandatoryReadsKey = "show_mandatory_reads_info"
    private val supportedWidgetPairs = mutableListOf<Pair<WidgetLayoutType, WidgetType>>()
    /**
     * This is read once, at construction. When tenant info or its colors are missing it is null,
     * and each mandatory button then keeps its text color but gets a null stroke color.
     */
    private val tenantColor = ServiceLocator.Instance.require(ITenantInformationService::class.java).getTenantInfo()?.tenantColors?.accentColor
    /**
     * Keys come from buildDetailsKey, for example list with mobile_content.
     */
    private val widgetDetailsByKey = HashMap<String, WidgetDetails>()
    private var scrollPending = false

    /**
     * getWidgetDetails expects adapter positions, so the header count is added back. With one
     * header, data index 0 is looked up at adapter position 1.
     */
    private val spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            val details = getWidgetDetails(position + getHeaderCount())
            return details.span
        }
    }

    init {
        // Horizontal and mandatory reads widgets span maxColums columns, while list widgets span
        // 1. Each layout id is registered only once, which findDetailsByLayoutId relies on.
        // Mandatory reads passes 0 for both the title and button ids.
        val maxColums = context.resources.getInteger(R.integer.maxGridColumns)

        registerWidget(WidgetLayoutType.list, WidgetType.mobile_content, R.layout.widget_vertical_list_content, ListWidgetAdapter::class.java, 1, R.id.other_content_merged, R.id.widget_content_view_all_label)
        registerWidget(WidgetLayoutType.listWithPreview, WidgetType.mobile_content, R.layout.widget_vertical_list_with_preview_content, ListWithPreviewWidgetAdapter::class.java, 1, R.id.other_content_with_preview_merged, R.id.widget_content_view_all_label)
        registerWidget(WidgetLayoutType.cleanList, WidgetType.mobile_content, R.layout.widget_clean_list_content, CleanListWidgetAdapter::class.java, 1, R.id.clean_list_merged, R.id.widget_content_view_all_label)

        registerWidget(WidgetLayoutType.horizontalScroll, WidgetType.mobile_content, R.layout.widget_horizontal_content, HorizontalWidgetAdapter::class.java, maxColums, R.id.other_content_compressed_merged, 0)
        registerWidget(WidgetLayoutType.horizontalScroll, WidgetType.mandatoryreads, R.layout.widget_mandatory_reads, MandatoryWidgetAdapter::class.java, maxColums, 0, 0)
        registerWidget(WidgetLayoutType.list, WidgetType.mobile_timeline, R.layout.widget_timeline, TimelineWidgetAdapter::class.java, 1, R.id.widget_timeline_title, R.id.widget_content_view_all_label)
    }

    /**
     * A public constructor taking an Activity is preferred over one taking a Context. If neither
     * exists, or the class is null, the error is tracked and a ListWidgetAdapter is returned.
     */
    private fun createWidgetAdapter(position: Int) : WidgetAdapter {
        val adapterClass = getWidgetDetails(position).adapterClass
        val constructor = findActivityConstructor(adapterClass) ?: findContextConstructor(adapterClass)
        if (constructor == null) {
            ServiceLocator.Instance.require(IAnalyticsService::class.java).trackError(NoSuchMethodException("No constructor found for widget class $adapterClass"))
            return ListWidgetAdapter(adapterContext)
        }
        // When the Activity constructor was picked, adapterContext must be an Activity or newInstance
        // throws.
        return constructor.newInstance(adapterContext) as WidgetAdapter
    }

    /**
     * Header positions get a synthetic record: headerViewType as the layout id, full span and no
     * adapter class. Other positions build the key from the widget's type, lowercased in the
     * English locale so the result does not depend on the device locale. valueOf throws for an
     * unknown type, and !! throws for a pair that was never registered.
     */
    private fun getWidgetDetails(position: Int): WidgetDetails {
        if (hasHeaderAt(position)) {
            val maxColums = ServiceLocator.Instance.require(IContextService::class.java).context.resources.getInteger(R.integer.maxGridColumns)
            return WidgetDetails(headerViewType, maxColums, 0, 0, null)
        }

        val index = toDataPosition(position)
        val widget = items[index]
        val widgetType = WidgetType.valueOf(widget.type.lowercase(Locale.ENGLISH))
        val layoutType = widget.layoutType()

        return widgetDetailsByKey[buildDetailsKey(layoutType, widgetType)]!!
    }

    /**
     * This is a linear scan over the registered records. It ends in an Error when no record uses
     * this layout id as its view type.
     */
    private fun findDetailsByLayoutId(viewType: Int): WidgetDetails {
        for (key in widgetDetailsByKey.keys) {
            val details = widgetDetailsByKey[key]!!

            if (details.layoutId == viewType) {
                return widgetDetailsByKey[key]!!
            }
        }

        throw Error("Developer Error: WidgetsAdapter.getWidgetDetailsFromLayoutId not found details")
    }

    override fun getItemViewType(position: Int): Int {
        return if (hasHeaderAt(position)) headerViewType else getWidgetDetails(position).layoutId
    }

    override fun getViewType(position: Int): Int {
        return getWidgetDetails(position).layoutId
    }

    /**
     * The position here is an adapter position. A mandatory reads row is rebound in full so its
     * count text refreshes. Other rows only refresh the inner adapter of the row's current view,
     * so a row that has no view at the moment is left as it is.
     */
    fun notifyWidgetChanged(position: Int) {
        val adapterPosition = position - getHeaderCount()
        if (items[adapterPosition].widget.widgetType() == WidgetType.mandatoryreads) notifyItemChanged(position)
        else {
            val manager = recyclerView.layoutManager
            manager?.findViewByPosition(position)?.apply {
                findViewById<RecyclerView>(R.id.widget_items)?.apply {
                    adapter?.apply {
                        notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val hasHeader = hasHeaderAt(position)
        // In a staggered grid, headers always take the full width.
        if (hasHeader) {
            if (holder.itemView.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
                val slp = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
                slp.isFullSpan = true
            }
            return
        }

        val index = toDataPosition(position)
        val wvh = holder as WidgetViewHolder
        // When the holder already shows this title, label and contents, the rest is skipped. The
        // existing inner adapter and observer stay in place.
        if (wvh.isSameContent(items[index])) return
        val item = items[index]
        wvh.titleView?.run { text = item.title }
        // The count text shows the size of the current LiveData list. setItems keeps only widgets
        // whose list is non-empty.
        wvh.mandatoryCountView?.run { text = item.itemsLiveData.value?.size.toString()
        }
        wvh.actionView?.run { text = item.getViewAllLabel() }
        wvh.innerRecycler?.setHasFixedSize(false)
        wvh.titleView?.setTextColor(item.textColor)
        wvh.mandatoryTitleView?.setTextColor(item.textColor)
        tenantColor?.let {color -> wvh.mandatoryButton?.setTextColor(color) }
        wvh.mandatoryButton?.strokeColor = tenantColor?.let { ColorStateList.valueOf(it) }
        // When the flag is false, visibility is not touched here and keeps its layout value.
        if (preferences.getBoolean(mandatoryReadsKey,true)) {
            wvh.warningBox?.visibility = View.VISIBLE
            wvh.warningCloseButton?.setOnClickListener(){
                preferences.putBoolean(mandatoryReadsKey,false)
                wvh.warningBox?.visibility =View.GONE
            }
        }

        // Every full bind creates a new inner adapter and layout manager.
        val adapter = createWidgetAdapter(position)
        val layoutManager = adapter.createLayoutManager(adapterContext)
        adapter.setWidgetId(item.id)

        if (layoutManager is LinearLayoutManager) {
            // The prefetch count comes from the outer widget count plus one, so 4 widgets give 5.
            if (items.size > 0) layoutManager.initialPrefetchItemCount = items.size + 1
        }

        wvh.innerRecycler?.apply {
            this.layoutManager = layoutManager
            this.adapter = adapter
        }

        wvh.actionView?.setOnClickListener {
            openWidget(item)
        }

        adapter.setupCustomisation(wvh, item, this)

        // The owner's observers are cleared before observing again. This stops a recycled row and
        // its new holder from both receiving updates. adapterContext must be a LifecycleOwner.
        if (item.itemsLiveData.hasActiveObservers()) { // avoid observing twice
            item.itemsLiveData.removeObservers(adapterContext as LifecycleOwner)
        }
        wvh.boundItem = item
        // Updates reach the inner adapter only while the holder is still bound to this same widget
        // instance. A holder that has since been rebound to another widget ignores them.
        item.itemsLiveData.observe(adapterContext as LifecycleOwner) { items->
            if (wvh.boundItem !== item) return@observe
            val wa = wvh.innerRecycler!!.adapter as WidgetAdapter
            wa.setItems(items)
        }

        // Rows wider than one column take the full width. A horizontal row with maxColums 2 gets
        // span 2 and becomes full span, while a list row with span 1 does not.
        if (holder.itemView.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            val span = spanSizeLookup.getSpanSize(index)
            val slp = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
            slp.isFullSpan = span > 1
        }
    }

    /**
     * getConstructor only finds public constructors. A null class gives null.
     */
    private fun findActivityConstructor(adapterClass: Class<*>?) : Constructor<*>? {
        return try {
            adapterClass?.getConstructor(Activity::class.java)
        } catch (e: NoSuchMethodException) {
            null
        }
    }

    /**
     * Same lookup as findActivityConstructor, this time for a constructor taking a Context.
     */
    private fun findContextConstructor(adapterClass: Class<*>?) : Constructor<*>? {
        return try {
            adapterClass?.getConstructor(Context::class.java)
        } catch (e: NoSuchMethodException) {
            null
        }
    }

    /**
     * The view type is the layout resource id itself, so it is inflated directly. Its record
     * supplies the title and button view ids for the holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (hasHeaders() && viewType == headerViewType) return getHeaderViewHolder()
        val details = findDetailsByLayoutId(viewType)
        val v = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return WidgetViewHolder(v, details.titleResId, details.buttonResId)
    }

    /**
     * Only widgets whose LiveData already holds a non-empty list are kept.
     */
    override fun setItems(newList: List<WidgetEx>) {
        val itemsFiltered = java.util.ArrayList<WidgetEx>()
        for (item in newList) {
            if ((item.itemsLiveData.value != null) && ((item.itemsLiveData.value as ArrayList<*>).isNotEmpty())) {
                itemsFiltered.add(item)
            }
        }

        // This must run before super.setItems, because it compares the new list against the items
        // still shown.
        val wasNew = hasMandatoryReadsWidget(itemsFiltered) && !hasMandatoryReadsWidget(items)
        val hasBeenResurrected = ServiceLocator.Instance.require(IBroadcastsService::class.java).hasUnread(true)
        // The new list replaces the old one and the whole adapter is refreshed. Scrolling to the
        // top happens afterwards.
        super.setItems(itemsFiltered)
        notifyDataSetChanged()
        // Scroll to top if a mandatory reads widget is new, broadcasts have been resurrected or a scroll is pending
        // Else keep current position
        if (wasNew || hasBeenResurrected || scrollPending) {
            recyclerView.scrollToPosition(0)
        }
    }

    /**
     * Each element is cast to Widget, and its type is parsed the same way getWidgetDetails does
     * it. The loop stops at the first mandatory reads widget.
     */
    private fun hasMandatoryReadsWidget(list: List<*>): Boolean {
        val numItems = list.size
        var result = false

        for (i in 0 until numItems) {
            val item = list[i]

            val innerWidget = item as Widget
            val type = innerWidget.type
            if (WidgetType.valueOf(type.lowercase(Locale.ENGLISH)) == WidgetType.mandatoryreads) {
                result = true
                break
            }
        }

        return result
    }

    override fun getItemCount(): Int {
        return items.size + getHeaderCount()
    }

    private fun registerWidget(layoutType: WidgetLayoutType, widgetType: WidgetType, layoutId: Int, adapterClass: Class<*>?,
                               span: Int, titleResId: Int, buttonResId: Int) {
        widgetDetailsByKey[buildDetailsKey(layoutType, widgetType)] = WidgetDetails(layoutId, span, titleResId, buttonResId, adapterClass)
    }

    /**
     * The key joins the string forms of the two enums with an underscore.
     */
    private fun buildDetailsKey(layoutType: WidgetLayoutType, widgetType: WidgetType) = "${layoutType}_$widgetType"

    /**
     * Timeline widgets open ExtendedTimelineActivity and all other types open
     * ExtendedContentActivity. The widget id goes under WidgetService.widgetIdKey.
     */
    fun openWidget(item: Widget) {
        val intent = if(item.widgetType() == WidgetType.mobile_timeline) Intent(adapterContext, ExtendedTimelineActivity::class.java) else Intent(adapterContext, ExtendedContentActivity::class.java)
        intent.putExtra(WidgetService.widgetIdKey, item.id)
        adapterContext.startActivity(intent)
    }

    /**
     * This converts a data index to an adapter position. A widget that is absent gives
     * getHeaderCount() minus 1, so 0 when there is one header.
     */
    fun indexOfWidget(widget: WidgetEx): Int {
        return items.indexOf(widget) + getHeaderCount()
    }

    /**
     * A null adapterClass makes createWidgetAdapter fall back to ListWidgetAdapter.
     */
    private class WidgetDetails(val layoutId: Int, val span: Int, val titleResId: Int, val buttonResId: Int, val adapterClass: Class<*>?)

    /**
     * The views are looked up once per holder. A view missing from a given layout stays null, so
     * one holder class serves every registered layout.
     */
    inner class WidgetViewHolder(val view: View, titleResId: Int, buttonResId: Int) : RecyclerView.ViewHolder(view) {
        val titleView = itemView.findViewById<TextView?>(titleResId)
        val mandatoryTitleView = itemView.findViewById<TextView?>(R.id.mandatory_read_title)
        val mandatoryCountView = itemView.findViewById<TextView?>(R.id.mandatory_reads_count)
        val actionView = itemView.findViewById<TextView?>(buttonResId)
        val innerRecycler = itemView.findViewById<RecyclerView?>(R.id.widget_items)
        val warningBox = itemView.findViewById<ConstraintLayout?>(R.id.mandatoryReadsWarningBox)
        val warningCloseButton = itemView.findViewById<ImageButton?>(R.id.mandatoryReadsWarningCloseButton)
        val mandatoryButton = itemView.findViewById<MaterialButton?>(R.id.widget_content_view_all_label)
        /**
         * This records which widget the current observer belongs to. The LiveData observer checks
         * it by identity.
         */
        var boundItem: WidgetEx? = null

        /**
         * This returns false while the holder has no inner WidgetAdapter, so a new holder always
         * gets a full bind.
         */
        fun isSameContent(item: WidgetEx) : Boolean {
            if (titleView?.text != item.title) return false
            if (actionView?.text != item.getViewAllLabel()) return false

            val wa = innerRecycler?.adapter
            return wa is WidgetAdapter && wa.sameContents(item.itemsLiveData.value)
        }
    }
}
