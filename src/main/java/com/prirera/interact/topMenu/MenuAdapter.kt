/*
 * Backs a RecyclerView side menu built from a tree of IMenuItem objects. The constructor walks the
 * tree depth first and gives every node a sequential groupId, a parentGroupId link and a depth.
 * allItems then holds the whole tree in pre-order, while visibleItems holds only the rows on
 * screen. Clicking a row with children calls toggleItem, which splices descendants in or out of
 * visibleItems and sends matching notifications; clicking a leaf opens it and reports it to
 * analytics. rebuildVisibleItems resets every expanded flag to its default and rebuilds the
 * visible list.
 */
package com.prirera.interact.topMenu

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.helpers.DeviceHelper
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.interfaces.ITenantInformationService

/**
 * Displays the side menu.
 * All nested menu items are kept in the same list; which of them are shown depends on the
 * expanded state of their parents.
 */
class MenuAdapter(itemsUnsorted: List<IMenuItem>, private val context: Context) : RecyclerView.Adapter<MenuViewHolder>() {
    /**
     * Every registered item in pre-order, parents before children; toggleItem relies on this order
     * when it gathers direct children.
     */
    private val allItems: ArrayList<IMenuItem> = ArrayList()
    /**
     * The rows the RecyclerView shows; all adapter positions and notify ranges index into this
     * list.
     */
    private val visibleItems: ArrayList<IMenuItem> = ArrayList()

    /**
     * Next groupId to hand out, shared with registerChildren so ids are unique across the tree:
     * two top-level items with one child each get ids 0, 1 (child), 2, 3 (child).
     */
    private var itemIndex = 0

    init {
        itemsUnsorted.forEach { item: IMenuItem ->
            item.groupId = itemIndex
            allItems.add(item)
            visibleItems.add(item)
            itemIndex++
            registerChildren(item, 1)
        }
    }

    /**
     * Creates the colour transition that side menu items go through based of the master colour.
     * This creates the colour as an [Int] of various level transparencies.
     *
     * @param depth the level in the hierarchy of menu items.
     */
    private fun colorForDepth(depth: Int): Int {
        // Alpha grows linearly with depth while RGB stays fixed: with a cached alpha of 64, depth
        // 0 is transparent, depth 1 gives 64 and depth 2 gives 128.
        return Color.argb(alpha * depth, red, green, blue)
    }

    /**
     * Returns the layout resource id as the view type, so onCreateViewHolder inflates viewType
     * directly; headers are checked before isNested.
     */
    override fun getItemViewType(position: Int): Int {
        val item: IMenuItem = visibleItems[position]
        return when {
            item is MenuHeader -> R.layout.top_menu_header
            item.isNested -> R.layout.top_menu_subitem
            else -> R.layout.top_menu_item
        }
    }

    /**
     * Resets every item to its isExpandChildrenByDefault state, then refills visibleItems from
     * items whose isNested is false and redraws everything.
     */
    fun rebuildVisibleItems() {
        visibleItems.clear()
        for (item: IMenuItem in allItems) {
            item.expanded = item.isExpandChildrenByDefault
        }
        val topLevelItems: ArrayList<IMenuItem> = ArrayList(allItems.filter {
            !it.isNested
        })
        addVisibleItems(topLevelItems)
        notifyDataSetChanged()
    }

    /**
     * A child becomes visible only when its direct parent is expanded at registration time.
     */
    private fun registerChildren(parent: IMenuItem, depth: Int) {
        val children = parent.children
        if (children.isNullOrEmpty()) {
            return
        }

        for (child in children) {
            child.groupId = itemIndex
            child.parentGroupId = parent.groupId
            child.depth = depth
            allItems.add(child)
            if (parent.expanded) {
                visibleItems.add(child)
            }
            itemIndex++
            registerChildren(child, depth + 1)
        }
    }

    /**
     * The listener reads the holder's position at click time, so it stays correct after rows above
     * it are inserted or removed.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        val holder = MenuViewHolder(view)
        view.setOnClickListener { onItemClick(holder) }
        return holder
    }

    /**
     * Collapsing removes every visible descendant and clears their expanded flags, so a later
     * expand shows only one level. Expanding inserts only the direct children, in allItems order,
     * just below the parent. Both cases redraw the parent row to update its arrow.
     */
    private fun toggleItem(item: IMenuItem, position: Int) {
        if (item.expanded) {
            item.expanded = false
            val oldChildren: List<IMenuItem> = collectVisibleChildren(item, ArrayList())
            for (child in oldChildren) {
                child.expanded = false
            }

            visibleItems.removeAll(oldChildren)
            notifyItemRangeRemoved(position + 1, oldChildren.size)
        } else {
            // make the children visible
            item.expanded = true
            val directChildren: ArrayList<IMenuItem> = ArrayList()
            for (candidate in allItems) {
                if (candidate.parentGroupId == item.groupId) {
                    directChildren.add(candidate)
                }
            }
            visibleItems.addAll(position + 1, directChildren)
            notifyItemRangeInserted(position + 1, directChildren.size)
        }

        notifyItemChanged(position)
    }

    override fun getItemCount(): Int {
        return visibleItems.size
    }

    /**
     * Headers get only the tenant text colour. Other rows set every styled property on both
     * branches because holders are recycled.
     */
    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        val menuItem: IMenuItem = visibleItems[position]
        holder.titleView.text = menuItem.title

        if (menuItem is MenuHeader) {
            val color = ServiceLocator.Instance
                .require(ITenantInformationService::class.java)
                .tenantInfo
                ?.tenantColors
                ?.textColor
            if (color != null) {
                holder.titleView.setTextColor(color)
            }
            return
        }

        // Set up the disclosure visibility.
        holder.disclosure?.visibility = if (menuItem.children.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE

        // Tint the background by depth.
        val color = colorForDepth(menuItem.depth)
        holder.rootView.setBackgroundColor(color)

        // Disclosure state
        val expanded = menuItem.expanded
        holder.disclosure?.isActivated = expanded

        // Title styling
        holder.titleView.isActivated = expanded

        // Expanded rows turn the arrow a quarter turn, negative in right-to-left layouts; the
        // accent tint is applied only when the tenant defines one.
        if (expanded) {
            // Apply the accent color.
            val accentColor = ServiceLocator.Instance
                .require(ITenantInformationService::class.java)
                .tenantInfo
                ?.tenantColors
                ?.accentColor

            holder.expandedNotch?.visibility = View.VISIBLE

            // Rotate the arrow.
            holder.disclosure?.rotation = if (DeviceHelper.isRtl()) -90f else 90f
            val disclosureArrowDrawable = holder.disclosure?.drawable
            if (disclosureArrowDrawable != null && accentColor != null) {
                DrawableCompat.setTint(disclosureArrowDrawable, accentColor)
            }
            if (accentColor != null) {
                holder.titleView.setTextColor(accentColor)
            }
        } else {
            // Set back to default color
            holder.expandedNotch?.visibility = View.GONE

            // Rotate the arrow.
            holder.disclosure?.rotation = 0f
            // Collapsed rows reset the rotation and use textGrey for both the arrow and the title.
            val disclosureArrowDrawable = holder.disclosure?.drawable
            if (disclosureArrowDrawable != null) {
                DrawableCompat.setTint(
                    disclosureArrowDrawable, ContextCompat.getColor(context, R.color.textGrey)
                )
            }
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.textGrey))
        }
    }

    /**
     * Opens the item with the row view's context, then reports the selection to analytics.
     */
    private fun openItem(holder: MenuViewHolder) {
        val item: IMenuItem = visibleItems[holder.adapterPosition]
        val itemContext: Context = holder.itemView.context
        item.open(itemContext)

        ServiceLocator.Instance.require(IAnalyticsService::class.java).trackMenuSelection(item)
    }

    private fun onItemClick(holder: MenuViewHolder) {
        // NO_POSITION means the holder no longer maps to a row, for example while it is being
        // removed.
        if (holder.adapterPosition == RecyclerView.NO_POSITION) {
            return
        }
        val item: IMenuItem = visibleItems[holder.adapterPosition]
        val children: ArrayList<out IMenuItem>? = item.children
        when {
            children.isNullOrEmpty() -> {
                // Open the item
                openItem(holder)
            }
            else -> {
                // Display more items
                toggleItem(item, holder.adapterPosition)
            }
        }
    }

    /**
     * Fills items with parent's visible descendants depth first and returns the same list; a
     * parent with no children ends the recursion.
     */
    private fun collectVisibleChildren(parent: IMenuItem, items: ArrayList<IMenuItem>): List<IMenuItem> {
        val children: List<IMenuItem> = visibleItems.filter {
            it.parentGroupId == parent.groupId
        }
        items.addAll(children)

        if (parent.children.isNullOrEmpty()) {
            return items
        }

        for (child in children) {
            collectVisibleChildren(
                child,
                items,
            )
        }

        return items
    }

    /**
     * Descendants follow their parent only while it is expanded, which gives pre-order.
     */
    private fun addVisibleItems(items: List<IMenuItem>) {
        for (item in items) {
            visibleItems.add(item)

            val children = item.children

            if (children.isNullOrEmpty() || !item.expanded) {
                continue
            }

            addVisibleItems(children)
        }
    }

    /**
     * Evaluated once from the tenant secondary colour, or from top_menu_subitem_bg as a fallback.
     * Each channel is shifted and masked, so 0x80FF0000 gives alpha 128, red 255, green 0 and blue
     * 0; the mask drops the sign bits the shift brings in.
     */
    companion object {
        /**
         * The secondary tenant color. This is cached, and is used to elaborate colours
         * for the background gradient of the expanded side menu items.
         */
        private val tenantColor: Int? =
            ServiceLocator.Instance
                .require(ITenantInformationService::class.java)
                .tenantInfo
                ?.tenantColors
                ?.secondaryColor

        private val alpha: Int =
            ((tenantColor
                ?: ContextCompat.getColor(
                    ServiceLocator.Instance.require(IContextService::class.java).context,
                    R.color.top_menu_subitem_bg,
                )) shr 24) and 0xff

        private val red: Int =
            ((tenantColor
                ?: ContextCompat.getColor(
                    ServiceLocator.Instance.require(IContextService::class.java).context,
                    R.color.top_menu_subitem_bg,
                )) shr 16) and 0xff

        private val green: Int =
            ((tenantColor
                ?: ContextCompat.getColor(
                    ServiceLocator.Instance.require(IContextService::class.java).context,
                    R.color.top_menu_subitem_bg,
                )) shr 8) and 0xff

        private val blue: Int =
            (tenantColor
                ?: ContextCompat.getColor(
                    ServiceLocator.Instance.require(IContextService::class.java).context,
                    R.color.top_menu_subitem_bg,
                )) and 0xff
    }
}
