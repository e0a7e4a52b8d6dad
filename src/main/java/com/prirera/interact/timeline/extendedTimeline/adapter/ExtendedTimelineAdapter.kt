/*
 * Extends the timeline widget list with header slots, section headings, loading stubs and
 * adjustable side margins. Adapter positions include the header slots, so each path that reaches
 * the item list or the parent's binding and click handling first maps the position through
 * toDataPosition. View types are layout resource ids: header slots resolve to headerViewType or
 * the post composer, and list items to a heading, stub or cell layout by their class. setItems
 * chooses between a full reload and narrower insert and change notifications, and updateMargins
 * recomputes the shared margin and rebinds every row so applyMargins picks it up.
 */
package com.prirera.interact.timeline.extendedTimeline.adapter

import android.animation.AnimatorSet
import android.animation.TimeInterpolator
import android.app.Activity
import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.adapters.CustomHeaderAdapter
import com.prirera.interact.helpers.DeviceHelper
import com.prirera.interact.helpers.ViewHelper
import com.prirera.interact.home.adapter.TimelineWidgetAdapter
import com.prirera.interact.home.adapter.WidgetAdapter
import com.prirera.interact.home.interfaces.IWidgetItem
import com.prirera.interact.models.TimelineItem
import com.prirera.interact.models.timeline.TimelineHeaderItem
import com.prirera.interact.models.timeline.TimelineStubItem

class ExtendedTimelineAdapter(activity: Activity, showBroadcasts: Boolean) :
    TimelineWidgetAdapter(activity, showBroadcasts) {

    private val headingLayout: Int = R.layout.widget_heading
    private val cellLayout: Int = R.layout.widget_timeline_cell
    private val stubLayout = R.layout.widget_timeline_cell_stub
    private val addPostLayout = R.layout.timeline_add_post_view
    /**
     * Slot of the composer header; headerPosition, 0, is the slot whose holder comes from
     * getHeaderViewHolder.
     */
    private val addPostPosition: Int = 1
    private val fadeInterpolator: TimeInterpolator = AccelerateDecelerateInterpolator()
    /**
     * Start and end margin given to rows by applyMargins; it stays 0 until updateMargins sets it.
     */
    private var margin: Int = 0
    private var headerPosition: Int = 0

    init {
        // Without broadcasts no composer header is added, so position 1 is not a header slot and
        // maps to data like any other row.
        if (showBroadcasts) {
            val composerView =
                LayoutInflater.from(activity).inflate(addPostLayout, recyclerView, false)
            addHeader(composerView, addPostPosition)
        }
    }

    private fun animateViews(view: View) {
        // Scale used as a multiplier for these animations
        val scale = getAnimatorDurationScale(view.context)
        // A scale of 0 or less skips the animation and leaves the stub as inflated; otherwise the
        // 500 ms base is multiplied, so a scale of 1.5 gives 750 ms.
        if (scale > 0) {
            val copyAnim = AnimatorSet()
            copyAnim.playTogether(
                createAlphaAnimator(view.findViewById(R.id.image)),
                createAlphaAnimator(view.findViewById(R.id.overline)),
                createAlphaAnimator(view.findViewById(R.id.copy)),
                createAlphaAnimator(view.findViewById(R.id.title)),
                createAlphaAnimator(view.findViewById(R.id.summary))
            )

            copyAnim.interpolator = fadeInterpolator
            copyAnim.duration = (500 * scale).toLong()
            copyAnim.start()
        }
    }

    private fun applyMargins(view: View) {
        // The cast needs the view to already hold RecyclerView layout params from being inflated
        // against the list; only start and end margins change.
        val layoutParams = view.layoutParams as RecyclerView.LayoutParams

        layoutParams.marginStart = margin
        layoutParams.marginEnd = margin
    }

    /**
     * Builds a composer row with a top margin of list_item_padding and wires its add-post button
     * through bindAddPostButton; the view inflated in init is the one passed to addHeader.
     */
    private fun createComposerViewHolder(): RecyclerView.ViewHolder {
        val composerView = LayoutInflater.from(activity).inflate(
            addPostLayout,
            recyclerView,
            false
        )
        val marginLayoutParams = composerView.layoutParams as RecyclerView.LayoutParams
        marginLayoutParams.topMargin = composerView.resources.getDimensionPixelSize(
            R.dimen.list_item_padding
        )
        bindAddPostButton(composerView)
        return CustomHeaderAdapter.HeaderViewHolder(
            composerView
        )
    }

    override fun getItemCount(): Int {
        return items.size + getHeaderCount()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (hasHeaderAt(position)) {
            // Header slots skip data binding; on tablets only the slot at position 1, the composer
            // slot when present, gets the side margins.
            if (position == 1 && DeviceHelper.isTablet()) {
                applyMargins(holder.itemView)
            }
            return
        }

        // Steps past the header slots before indexing items or calling the parent, whose binding
        // works on data positions.
        val adjustedPosition = toDataPosition(position)

        when (getItemViewType(position)) {
            headingLayout -> {
                val sectionHeaderViewHolder = holder as SectionHeaderViewHolder
                val header = items[adjustedPosition] as TimelineHeaderItem
                sectionHeaderViewHolder.titleView.text = header.header
            }

            cellLayout -> {
                super.onBindViewHolder(holder, adjustedPosition)
            }
        }


        // Reapplied on every bind so a new margin from updateMargins reaches recycled rows too.
        applyMargins(holder.itemView)
    }

    override fun getViewType(position: Int): Int {
        // Stubs and headings are matched before TimelineItem; any other class throws, naming its
        // position and class.
        return when (val item = items[position]) {
            is TimelineStubItem -> stubLayout
            is TimelineHeaderItem -> headingLayout
            is TimelineItem -> cellLayout
            else -> throw IllegalArgumentException(
                "Unexpected type for item at position $position: ${item::class.java.canonicalName}"
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        if (hasHeaderAt(position)) {
            // A header slot at neither known position falls through to the data lookup.
            return when (position) {
                headerPosition -> headerViewType
                addPostPosition -> addPostLayout
                else -> getViewType(toDataPosition(position))
            }
        }
        return getViewType(toDataPosition(position))
    }

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): RecyclerView.ViewHolder {
        // Header view types are checked only while headers exist; any type not matched below,
        // cellLayout included, is created by the parent as cellLayout.
        if (hasHeaders()) {
            when (viewType) {
                headerViewType -> return getHeaderViewHolder()
                addPostLayout -> return createComposerViewHolder()
            }
        }

        val viewHolder = when (viewType) {
            headingLayout -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(headingLayout, parent, false)
                SectionHeaderViewHolder(view)
            }
            stubLayout -> {
                val view = LayoutInflater.from(parent.context)
                    .inflate(stubLayout, parent, false)
                // The stub animates when its holder is created, not on bind, so rebinding a reused
                // stub holder does not replay it.
                animateViews(view)
                ItemViewHolder(view)
            }
            else -> {
                super.onCreateViewHolder(parent, cellLayout)
            }
        }

        applyMargins(viewHolder.itemView)

        return viewHolder
    }

    // True when every item is a placeholder stub
    private fun isAllStubs(list: MutableList<out IWidgetItem>): Boolean {
        return list.all { it is TimelineStubItem }
    }

    override fun setItems(newList: MutableList<out IWidgetItem>) {
        // Diffing is tried only when the adapter already holds items; an empty adapter takes the
        // full reload at the end.
        if (this.items.isNotEmpty()) {
            // Placeholder stubs replaced by real items: reload everything
            if (isAllStubs(this.items) && !isAllStubs(newList)) {
                this.items.clear()
                this.items.addAll(newList)
                // Notifications are sent only once a RecyclerView is attached.
                if (recyclerView != null) {
                    notifyDataSetChanged()
                }
                return
            }


            var offset = 0
            var count = 0

            // Example: 5 current items and 8 new ones give offset 5 and count 3, so rows 5 to 7
            // after the headers are announced as inserted. A shorter list skips diffing and
            // reloads everything.
            if (newList.size > this.items.size) {
                offset = this.items.size
                count = newList.size - this.items.size
            } else if (newList.size < this.items.size) {
                this.items = newList
                if (recyclerView != null) {
                    notifyDataSetChanged()
                }
                return
            }

            val changed = ArrayList<Int>()
            // Only indices that existed before are compared, so appended items count as inserts,
            // not changes; each pair is cast to TimelineItem before contentsEquals.
            for ((index, item) in this.items.withIndex()) {
                val newItem = newList[index]
                if ((item as TimelineItem).contentsEquals(newItem as TimelineItem).not()) {
                    changed.add(index)
                }
            }

            this.items = newList
            if (count > 0) {
                notifyItemRangeInserted(offset + getHeaderCount(), count)
            }
            if (changed.isNotEmpty()) {
                // One range spans the first to the last changed index. For example, changes at 2
                // and 5 notify start 2 (after the headers), count 4, including the unchanged 3 and 4.
                notifyItemRangeChanged(
                    changed[0] + getHeaderCount(),
                    changed.last() - changed[0] + 1
                )
            }
            return
        }

        this.items.clear()
        this.items.addAll(newList)
        if (recyclerView != null) {
            notifyDataSetChanged()
        }

    }

    fun updateMargins(cfg: Configuration) {
        val resources = activity.resources
        // The margin is the grid padding computed from the maxGridColumns resource and the given
        // configuration.
        margin = ViewHelper.computeGridPadding(
            resources,
            resources.getInteger(R.integer.maxGridColumns),
            cfg
        )

        // Rebinds every row, since margins are applied in onBindViewHolder.
        notifyDataSetChanged()
    }

    /**
     * Unlike handleItemClick, this and onActionClicked convert the position without checking for a
     * header slot.
     */
    override fun onItemViewClicked(source: View, position: Int) {
        super.onItemViewClicked(source, toDataPosition(position))
    }

    /**
     * Clicks on header slots are dropped; the rest reach the parent as data positions.
     */
    override fun handleItemClick(position: Int) {
        if (hasHeaderAt(position)) {
            return
        }
        super.handleItemClick(toDataPosition(position))
    }

    override fun onActionClicked(position: Int) {
        super.onActionClicked(toDataPosition(position))
    }

    inner class SectionHeaderViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById<View>(R.id.title) as TextView
    }
}
