/*
 * Kinds of side menu item; NotSet covers any unrecognised type string.
 */
package com.prirera.interact.topMenu

enum class SideMenuItemType {
    AdminOption,
    Category,
    ExternalLink,
    InternalLink,
    Headline,
    Ruler,
    Forum,
    Calendar,
    TeamBlog,
    Gallery,
    PageListing,
    InteractTasks,
    NotSet
}
