/*
 * Shows content items as equally sized cards in a horizontal row, with a view-more footer cell at
 * the end. The init block copies the title view's typeface and text size into measurePaint. It
 * then calls applyDimensions, which sets itemWidth, itemHeight and defaultItemHeight.
 * onCreateViewHolder imposes that size on each cell, and updateRecyclerHeight uses it for the row.
 * selectItemsToMeasure and compareWithTallest count card text lines through measureItemLines, so
 * only the tallest item of each kind is passed on.
 */
package com.prirera.interact.home.adapter

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.extensions.canFavourite
import com.prirera.interact.extensions.likesAndComments
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.home.interfaces.IWidgetItem
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.models.ContentItem
import com.prirera.interact.models.Widget

class HorizontalWidgetAdapter(context: Context) : BaseHorizontalWidgetAdapter(context,
        context.resources.getDimension(R.dimen.horizontal_widget_width).toInt(),
        context.resources.getDimension(R.dimen.horizontal_widget_height).toInt(), 1) {

    /**
     * Must stay above the init block: Kotlin runs property initializers and init blocks in source
     * order, so applyDimensions would otherwise read 0 for these values.
     */
    private val widthPercent = 80
    private val aspectRatio = 1.137931f
    private var measurePaint: TextPaint

    /**
     * Inflates the position-0 cell layout without a parent only to read its title TextView. This
     * lets measurePaint measure summaries with the same typeface and text size.
     */
    init {
        val contextService = ServiceLocator.Instance.require(IContextService::class.java)
        val view = LayoutInflater.from(contextService.context).inflate(getViewType(0), null)
        val titleView = view.findViewById(R.id.title) as TextView
        val titlePadding = titleView.paddingLeft + titleView.paddingRight
        measurePaint = TextPaint()
        measurePaint.isAntiAlias = true
        measurePaint.typeface = titleView.typeface
        measurePaint.textSize = titleView.textSize

        // Apply widget dimensions
        applyDimensions(contextService)
    }

    /**
     * Colours the footer's arrow, its text and a rounded mainParent border with the tenant accent
     * colour. With no accent colour the layout keeps its own colours, and a layout without
     * mainParent skips the border.
     */
    private fun applyTenantColors(holder: RecyclerView.ViewHolder) {
        val tenantInfo = ServiceLocator.Instance.require(ITenantInformationService::class.java).tenantInfo
        val accentColor = tenantInfo?.tenantColors?.accentColor
        if (accentColor != null) {
            holder.itemView.findViewById<ImageView>(R.id.viewMoreForwardArrow).setColorFilter(accentColor)
        }
        if (accentColor != null) {
            holder.itemView.findViewById<TextView>(R.id.viewMoreText).setTextColor(accentColor)
        }
        // Set rounded corners for the horizontal layout container
        if (accentColor != null) {
            val borderDrawable = GradientDrawable().apply {
                cornerRadius = 18f
                setStroke(3, accentColor)
            }
            holder.itemView.findViewById<ConstraintLayout>(R.id.mainParent)?.background = borderDrawable
        }
    }

    /**
     * A negative tallestTitleNumLines means tallestItem has not been measured yet, so it is
     * measured first. Ties keep the existing item. Example: a tallest item of 3 lines and a new
     * item of 4 gives Result(true, 4); a new item of 3 gives Result(false, 3).
     */
    fun compareWithTallest(tallestItem: ContentItem, newItem: ContentItem, tallestTitleNumLines: Int): BaseHorizontalWidgetAdapter.Result {
        val titleWidth = getMeasuredItemWidth() - titlePadding
        var tallestLines = tallestTitleNumLines
        if (tallestLines < 0) {
            // Tallest item has not been calculated yet
            tallestLines = measureItemLines(tallestItem, titleWidth.toInt())
        }
        val newTitleNumLines = measureItemLines(newItem, titleWidth.toInt())
        return Result(newTitleNumLines > tallestLines,
                if (newTitleNumLines <= tallestLines) tallestLines else newTitleNumLines)
    }

    /**
     * Forces each cell to itemWidth by itemHeight from applyDimensions, reassigning the params
     * only when they differ. A view without layout params keeps its inflated size.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vh = super.onCreateViewHolder(parent, viewType)
        val layoutParams = vh.itemView.layoutParams
        if ((layoutParams != null) && ((layoutParams.width != itemWidth) || (layoutParams.height != itemHeight))) {
            layoutParams.width = itemWidth
            layoutParams.height = itemHeight
            vh.itemView.layoutParams = layoutParams
        }
        return vh
    }

    /**
     * Returns at most two items: the tallest item with likes or comments and the tallest item
     * without. An empty input gives null, and a first item that is not a ContentItem gives an
     * empty list. Each kind keeps its own line count, which is updated only when a newer item is
     * taller; the first item of a kind is taken without measuring.
     */
    override fun selectItemsToMeasure(items: List<IWidgetItem>): List<IWidgetItem>? {
        val count = items.size
        if (count == 0) {
            return null
        }
        var latest: ContentItem? = null
        var trending: ContentItem? = null
        if (items[0] is ContentItem) {
            // Keep the tallest item of each kind
            var tallestTitleNumLines = -1
            var tallestTrendingNumLines = -1
            for (i in 0 until count) {
                val item = items[i] as ContentItem
                if (item.likesAndComments().isNotEmpty()) {
                    if (latest != null) {
                        val result = compareWithTallest(latest, item, tallestTitleNumLines)
                        if (!result.newItemIsTaller) {
                            continue
                        }
                        tallestTitleNumLines = result.tallestTitleNumLines
                    }
                    latest = item
                } else {
                    if (trending != null) {
                        val result = compareWithTallest(trending, item, tallestTrendingNumLines)
                        if (!result.newItemIsTaller) {
                            continue
                        }
                        tallestTrendingNumLines = result.tallestTitleNumLines
                    }
                    trending = item
                }
            }
        }

        val list = mutableListOf<IWidgetItem>()
        if (latest != null) {
            list.add(latest)
        }
        if (trending != null) {
            list.add(trending)
        }
        return list
    }

    override fun getViewType(position: Int): Int {
        return if (isFooterPosition(position)) {
            R.layout.widget_horizontal_content_cell_end
        } else {
            R.layout.widget_horizontal_content_cell_normal
        }
    }

    /**
     * Row height is one card plus the RecyclerView's vertical padding, e.g. 568 + 16 + 16 = 600.
     * itemHeight is reset to defaultItemHeight even when no RecyclerView is attached.
     */
    override fun updateRecyclerHeight() {
        var height = defaultItemHeight
        val recyclerView = getAttachedRecyclerView()
        if (recyclerView != null) {
            val layoutParams = recyclerView.layoutParams
            height += recyclerView.paddingBottom + recyclerView.paddingTop
            layoutParams.height = height
        }
        itemHeight = defaultItemHeight
    }

    /**
     * Title lines use titlePaint and summary lines use measurePaint. One more line is added when
     * the item has likes or comments or canFavourite() is true. Example: 2 title lines and 3
     * summary lines with likes gives 6.
     */
    private fun measureItemLines(item: ContentItem, lineWidth: Int): Int {
        val titleLayout = StringHelper.createStaticLayout(item.title, titlePaint, lineWidth, true)
        val summaryLayout = StringHelper.createStaticLayout(item.summary, measurePaint, lineWidth, true)
        val likeCommentLayout = if (item.likesAndComments().isNotEmpty() || item.canFavourite()) 1 else 0
        return likeCommentLayout + titleLayout.lineCount + summaryLayout.lineCount
    }

    /**
     * Footer cells stop after styling; every other cell is cast to ItemViewHolder and its item to
     * ContentItem.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        if (isFooterPosition(position)) {
            applyTenantColors(holder)
            // Nothing more to do
            return
        }

        val widgetsViewHolder = holder as WidgetAdapter.ItemViewHolder
        val item = items[position] as ContentItem

        ImageHelper.loadAssetImage(widgetsViewHolder.getAvatarView(), item.assetId, 5, R.drawable.person_silhouette)
        widgetsViewHolder.getCountView()?.text = StringHelper.getRelativeTime(StringHelper.parseUtcDate(item.startDate))
    }

    override fun setupCustomisation(widgetViewHolder: WidgetsAdapter.WidgetViewHolder, widget: Widget, widgetsAdapter: WidgetsAdapter) {
        // Set a click listener for the footer (view more) item
        setFooterClickListener(Runnable { widgetsAdapter.openWidget(widget)})
    }

    /**
     * Width is 80% of the screen, clamped between the min and max dimensions, with the max winning
     * if they conflict. Example: a 1080px screen gives 864; with a min of 300 and a max of 500 the
     * width is 500, and the height is 500 × 1.137931 truncated to 568.
     */
    private fun applyDimensions(contextService: IContextService) {
        val metrics = contextService.context.resources.displayMetrics
        val screenWidth = (metrics.widthPixels * widthPercent) / 100
        val minWidth = contextService.context.resources.getDimension(R.dimen.horizontal_widget_width).toInt()
        val maxWidth = contextService.context.resources.getDimension(R.dimen.horizontal_widget_max_width).toInt()

        val widthValue = maxOf(minWidth, screenWidth)
        val width = minOf(maxWidth, widthValue)
        itemWidth = width
        itemHeight = (itemWidth * aspectRatio).toInt()
        defaultItemHeight = itemHeight
    }
}
