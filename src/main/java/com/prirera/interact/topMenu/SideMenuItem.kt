/*
 * Menu node deserialized by Gson, with childItems forming its subtree and the Transient fields
 * holding adapter state that Gson skips. itemType maps the exact type string to SideMenuItemType
 * and falls back to NotSet for unknown values. open passes the item to EventHandler.
 */
package com.prirera.interact.topMenu

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.prirera.interact.helpers.EventHandler

/**
 * Represents a single item inside the side menu.
 */
class SideMenuItem : IMenuItem {
    @SerializedName("ChildItems")
    var childItems = ArrayList<SideMenuItem>()

    @SerializedName("SectionId")
    var sectionId: Int? = null

    @SerializedName("Title")
    override var title: String? = ""

    @SerializedName("AssetId")
    private var assetId: Int? = null

    @SerializedName("Type")
    var typeString = ""

    @SerializedName("Url")
    var url = ""
        private set

    @SerializedName("Instruction")
    private var instruction = ""

    /**
     * Defaults to true, so the item is treated as a nested row unless something sets it to false.
     */
    @Transient
    override var isNested = true

    @Transient
    override var isExpandChildrenByDefault = false

    @Transient
    override var depth = 0

    @Transient
    override var expanded = false

    @Transient
    override var groupId = -1

    @Transient
    override var parentGroupId = -1

    /**
     * Exposes childItems itself, so the adapter sees the same list that SideMenuArea filters.
     */
    override val children: ArrayList<SideMenuItem>
        get() = childItems

    val itemType: SideMenuItemType
        get() = when (typeString) {
            "teamblog" -> SideMenuItemType.TeamBlog
            "interacttasks" -> SideMenuItemType.InteractTasks
            "externallink" -> SideMenuItemType.ExternalLink
            "headline" -> SideMenuItemType.Headline
            "gallery" -> SideMenuItemType.Gallery
            "calendar" -> SideMenuItemType.Calendar
            "internallink" -> SideMenuItemType.InternalLink
            "category" -> SideMenuItemType.Category
            "forum" -> SideMenuItemType.Forum
            "ruler" -> SideMenuItemType.Ruler
            "adminoption" -> SideMenuItemType.AdminOption
            "pagelisting" -> SideMenuItemType.PageListing
            else -> SideMenuItemType.NotSet
        }

    override fun toString(): String {
        // Builds a log label: title News with section 4 and no URL gives "News, Section ID=4".
        val sid = if (sectionId != null) ", Section ID=$sectionId" else ""
        val urlLogging = if (url.isNotEmpty()) ", URL=$url" else ""

        return "$title$sid$urlLogging"
    }

    override fun open(context: Context) {
        EventHandler.openSideMenuItem(this, context)
    }
}
