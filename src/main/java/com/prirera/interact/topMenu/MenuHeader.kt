package com.prirera.interact.topMenu

import android.content.Context

/**
 * Simple holder object for a side menu header.
 */
class MenuHeader(text: String) : IMenuItem {
    /**
     * A header is never nested and has no children, so it stays top-level and cannot expand.
     */
    override val title: String? = text
    override var depth = 0
    override var expanded = false
    /**
     * The header keeps -1 ids only until the adapter assigns groupId.
     */
    override var groupId: Int = -1
    override var parentGroupId: Int = -1
    override val isNested: Boolean = false
    override val isExpandChildrenByDefault: Boolean = false
    override val children: ArrayList<out IMenuItem>? = null

    override fun open(context: Context) {
        // NO-OP - this item cannot be pressed
    }
}
