/*
 * Lists the widget layout styles. fromValue finds a style by its value, ignoring case.
 */
package com.prirera.interact.enums

enum class WidgetLayoutType constructor(private val value: String) {
    list("list"),
    listWithPreview("listWithPreview"),
    cleanList("cleanList"),
    horizontalScroll("horizontalScroll");

    companion object {
        fun fromValue(v: String?): WidgetLayoutType {
            for (e in WidgetLayoutType.values()) {
                if (e.value.equals(v, ignoreCase = true)) {
                    return e
                }
            }
            // Unknown or null input throws an Error instead of returning a default.
            throw Error("Developer Error: Unexpected Widget layout type")
        }
    }
}
