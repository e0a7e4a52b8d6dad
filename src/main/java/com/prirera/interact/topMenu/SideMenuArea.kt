package com.prirera.interact.topMenu

import com.google.gson.annotations.SerializedName

class SideMenuArea {
    /**
     * Gson builds this class with its no-arg constructor, so keys missing from the JSON keep these
     * defaults.
     */
    @SerializedName("ExpandChildrenByDefault")
    private var expandChildrenByDefault = false

    @SerializedName("ExpandedByDefault")
    private var expandedByDefault = false

    @SerializedName("Title")
    var title = ""
        private set

    @SerializedName("Items")
    var items = ArrayList<SideMenuItem>()
        private set

    @SerializedName("Type")
    var type = ""
        private set

    @SerializedName("SectionId")
    var sectionId = -1
        private set

    val isExpandedByDefault: Boolean
        get() = expandedByDefault

    /**
     * Cleans up the items contained within the menu area to ensure that the correct state is passed
     * to the menu adapter in the client.
     */
    fun normaliseItems() {
        // Only the direct items and their immediate child lists are filtered; deeper levels are
        // left as received.
        removeDividersAndAdmin(items)
        for (item in items) {
            // Items start expanded when children expand by default, and rebuildVisibleItems
            // restores this same value later.
            item.expanded = expandChildrenByDefault
            item.isExpandChildrenByDefault = expandChildrenByDefault
            removeDividersAndAdmin(item.childItems)
        }
    }

    /** Remove any rulers or admin options from a list of side menu items. **/
    private fun removeDividersAndAdmin(items: ArrayList<SideMenuItem>) {
        items.removeAll {
            it.itemType == SideMenuItemType.Ruler || it.itemType == SideMenuItemType.AdminOption
        }
    }
}
