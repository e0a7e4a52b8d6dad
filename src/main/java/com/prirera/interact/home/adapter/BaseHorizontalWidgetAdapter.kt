/*
 * Shows content items in a horizontal row whose RecyclerView height fits the tallest of a chosen
 * set of items. setItems measures each item that selectItemsToMeasure returns by binding it into a
 * holder off screen, then sets the recycler height, then hands the list to the base adapter. When
 * the list is not empty, footerCount extra positions follow the items; they are not bound, and
 * clicks on them run footerClickListener. The constructor inflates the first cell layout once to
 * copy the title's padding and text paint for subclasses that measure title text.
 */
package com.prirera.interact.home.adapter

import android.content.Context
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.adapters.layoutmanager.HomePageLinearLayoutManager
import com.prirera.interact.home.interfaces.IWidgetItem
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.models.ContentItem

abstract class BaseHorizontalWidgetAdapter(c: Context,
                                           defaultItemWidthInput: Int,
                                           defaultItemHeightInput: Int,
                                           footerCountInput: Int): BaseContentWidgetAdapter(c) {
    /**
     * Lists with this many items or more skip measuring: 30 items use defaultItemHeight, while 10
     * items are measured.
     */
    private val minItemsToMeasure = 25

    inner class Result(val newItemIsTaller: Boolean,
                       val tallestTitleNumLines: Int)

    protected var defaultItemHeight = defaultItemHeightInput
    /**
     * Stays at the default until setItems measures items.
     */
    protected var itemHeight = defaultItemHeight
    protected var itemWidth = defaultItemWidthInput
    private var footerCount = footerCountInput
    /**
     * The title's left plus right padding, set only in init, for measuring title text outside a
     * view.
     */
    protected val titlePadding: Float
    protected val titlePaint: TextPaint

    init {
        val serviceLocator = ServiceLocator.Instance.require(IContextService::class.java)
        val layoutInflater = LayoutInflater.from(serviceLocator.context)
        val sampleView = layoutInflater.inflate(getViewType(0), null)
        // !! requires the cell layout to contain a view with id title, or construction throws.
        val sampleTextView = sampleView.findViewById<TextView>(R.id.title)!!

        titlePadding = (sampleTextView.paddingLeft + sampleTextView.paddingRight).toFloat()
        titlePaint = TextPaint()
        titlePaint.isAntiAlias = true
        titlePaint.typeface = sampleTextView.typeface
        titlePaint.textSize = sampleTextView.textSize
    }

    private var footerClickListener: Runnable? = null

    fun setFooterClickListener(listener: Runnable?) {
        footerClickListener = listener
    }

    override fun createLayoutManager(context: Context): RecyclerView.LayoutManager {
        val layoutManager = HomePageLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The prefetch count is one more than the item count when the layout manager is created.
        layoutManager.setInitialPrefetchItemCount(items.size + 1)
        return layoutManager
    }

    fun getMeasuredItemWidth(): Int {
        return itemWidth
    }

    fun clearFooterCount() {
        // After this, getItemCount adds no footer positions; no other code in this class raises
        // footerCount again.
        footerCount = 0
    }

    protected open fun updateRecyclerHeight() {
        // Does nothing until a RecyclerView is attached. Example: itemHeight 300, padding top 8
        // and bottom 12 gives a height of 320. Only layoutParams.height is assigned here.
        recyclerView?.let {
            this.apply {
                val layoutParams = it.layoutParams
                val height = this.itemHeight + it.paddingBottom
                layoutParams.height = height + it.paddingTop
            }
        }
    }

    protected abstract fun selectItemsToMeasure(items: List<IWidgetItem>): List<IWidgetItem>?

    protected fun isFooterPosition(position: Int): Boolean {
        // Footer positions are those at or past items.size. An empty list has no footer, which
        // matches getItemCount.
        return items.isNotEmpty() && position >= items.size
    }

    private fun measureItemHeight(width: Int, type: Int, item: IWidgetItem): Int {
        // The throwaway holder is bound as position 0 and measured with the item width as an upper
        // bound and no height limit.
        val it = onCreateViewHolder(LinearLayout(getContext()), type)
        bindItem(item as ContentItem, it as ItemViewHolder, 0)
        val v = it.itemView
        v.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        return v.measuredHeight
    }

    override fun handleItemClick(position: Int) {
        if (isFooterPosition(position)) {
            footerClickListener?.run()
        } else {
            super.handleItemClick(position)
        }
    }

    override fun setItems(items: List<IWidgetItem>) {
        // An empty list keeps the previous itemHeight, but the recycler height is still updated
        // below.
        if (items.isNotEmpty()) {
            if (items.size < minItemsToMeasure) {
                val newItems = selectItemsToMeasure(items)

                // A null or empty selection falls back to defaultItemHeight.
                if (newItems != null && newItems.isNotEmpty()) {
                    // Reset to 0 so the row can shrink as well as grow. Only the items returned by
                    // selectItemsToMeasure are measured.
                    itemHeight = 0

                    // Keeps the maximum: measured heights of 180, 240 and 210 give an itemHeight
                    // of 240.
                    for (item in newItems) {
                        val h = measureItemHeight(itemWidth, getViewType(0), item)
                        if (h > itemHeight) {
                            itemHeight = h
                        }
                    }
                } else {
                    itemHeight = defaultItemHeight
                }
            } else {
                itemHeight = defaultItemHeight
            }
        }

        updateRecyclerHeight()

        // The base adapter gets the list only after the new height has been applied.
        super.setItems(items)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)

        // Applies the height again once recyclerView is set, because a setItems call made before
        // attaching found it null.
        updateRecyclerHeight()
    }

    override fun getItemCount(): Int {
        var count = super.getItemCount()

        if (items.isNotEmpty()) {
            // Example: 5 items with footerCount 1 give 6 positions.
            count += footerCount
        }

        return count
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer positions have no item behind them, so the base bind, which indexes into items,
        // is skipped.
        if (isFooterPosition(position))
            return

        super.onBindViewHolder(holder, position)
    }

    override fun getImageSize(position: Int): Int {
        return 7
    }
}
