/*
 * Maps a widget's raw layout and type fields to enums and filters mobile timeline widgets.
 */
package com.prirera.interact.extensions

import com.prirera.interact.enums.WidgetLayoutType
import com.prirera.interact.enums.WidgetType
import com.prirera.interact.models.Widget
import java.util.Locale

fun Widget.layoutType(): WidgetLayoutType{
    return WidgetLayoutType.fromValue(this.layout)
}

fun Widget.widgetType(): WidgetType{
    // valueOf throws IllegalArgumentException when the lowercased type names no constant.
    return WidgetType.valueOf(this.type.toLowerCase(Locale.ENGLISH))
}

fun List<Widget>.timelineWidgets(): List<Widget>{
    return this.filter { it.widgetType() == WidgetType.mobile_timeline}
}
