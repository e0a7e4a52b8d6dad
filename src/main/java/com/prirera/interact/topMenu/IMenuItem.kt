package com.prirera.interact.topMenu

import android.content.Context

/** Implemented by an item that can be added to the adapter list. **/
interface IMenuItem {
    /**
     * Shown as the row text; a null title leaves the row blank.
     */
    val title: String?
    val isNested: Boolean
    val isExpandChildrenByDefault: Boolean
    val children: ArrayList<out IMenuItem>?

    var groupId: Int
    var parentGroupId: Int
    var expanded: Boolean
    var depth: Int

    fun open(context: Context)
}
