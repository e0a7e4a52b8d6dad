package com.prirera.interact.enums

/**
 * Constant names are the lowercased wire values of Widget.type, so valueOf maps them directly.
 */
@Suppress("EnumEntryName")
enum class WidgetType {
    mobile_content,
    mobile_timeline,
    mandatoryreads
}
