/*
 * Models one top menu entry that Gson fills from the API, including an optional nested list of
 * child sections. Transient fields hold list display state that Gson skips, and that state is
 * exposed through IMenuItem. Opening an entry passes it to EventHandler along with the context.
 */
package com.prirera.interact.topMenu

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.prirera.interact.helpers.EventHandler

class TopMenuSection: IMenuItem {
    enum class TargetType {
        None,
        Blank,
        New,
        Self
    }

    enum class MenuType {
        ContentArea,
        ModuleArea,
        Label,
        Link
    }

    // Fields from API result:
    @SerializedName("ChildItems") private var childItems: ArrayList<TopMenuSection>? = null
    @SerializedName("Description") private var description: String? = null
    @SerializedName("IsChild") private var isChild: Boolean = false
    @SerializedName("MenuType") private var menuTypeString: String? = null
    @SerializedName("Title") override var title : String? = null
    @SerializedName("Url") private var url: String? = null
    /**
     * -1 means the entry has no module. TopMenu.normalise keeps only entries whose value is -1 or
     * 501.
     */
    @SerializedName("ModuleId") private var moduleId: Int = -1
    /**
     * Stays -1 when the API omits it, and toString then leaves out the section part.
     */
    @SerializedName("SectionId") private var sectionId: Int = -1
    @SerializedName("TargetType") private var targetTypeString: String? = null
    // Non-API fields:
    @Transient override var groupId: Int = -1
    @Transient override var depth: Int = 0
    @Transient override var expanded: Boolean = false
    @Transient override var parentGroupId: Int = -1

    private var expandChildrenByDefault: Boolean = false

    override val isNested: Boolean get() = isChild
    override val children: ArrayList<out IMenuItem>? get() { return childItems }

    fun getChildItems(): ArrayList<TopMenuSection>? { return childItems }
    fun getModuleId(): Int { return moduleId }
    fun getSectionId(): Int { return sectionId }
    fun getUrl(): String? { return url }
    /**
     * Throws if MenuType is missing, because of !!, or if it is not an exact constant name. For
     * example, "Link" works but "link" throws IllegalArgumentException.
     */
    fun getMenuType(): MenuType { return MenuType.valueOf(menuTypeString!!) }

    /**
     * For example, title Home, sectionId 7 and url null give "Home, Section ID=7". A title of null
     * prints as "null".
     */
    override fun toString(): String {
        val sectionPart = if (sectionId > -1) ", Section ID=${sectionId}" else ""
        val urlPart = if (url.isNullOrEmpty()) "" else ", URL=${url}"
        return "${title}$sectionPart$urlPart"
    }

    override val isExpandChildrenByDefault: Boolean get() {
        return expandChildrenByDefault
    }

    override fun open(context: Context) {
        EventHandler.openTopMenuSection(this, context)
    }
}
