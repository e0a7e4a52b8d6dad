/*
 * Widget describes one Gson-mapped layout entry, and isSameWidget compares two of them by id,
 * title, type, layout and data URL, leaving position and textColor out of the comparison.
 */
package com.prirera.interact.models

import android.graphics.Color
import androidx.annotation.ColorInt
import com.google.gson.annotations.SerializedName
import com.prirera.interact.helpers.StringHelper

open class Widget {
    @SerializedName("Id")
    var id: String? = ""

    @SerializedName("Title")
    var title: String? = ""

    @SerializedName("WidgetType")
    lateinit var type: String

    @SerializedName("LayoutName")
    lateinit var layout: String

    @SerializedName("DataUrl")
    var dataUrl: String? = null

    var position: Int = 0

    @ColorInt
    var textColor: Int = Color.BLACK

    companion object {
        /**
         * Reads type and layout directly, so both widgets must already have these lateinit fields
         * set, or an UninitializedPropertyAccessException is thrown.
         */
        fun isSameWidget(a: Widget, b: Widget): Boolean {
            return StringHelper.isSameText(a.id, b.id)
                    && StringHelper.isSameText(a.title, b.title)
                    && StringHelper.isSameText(a.type, b.type)
                    && StringHelper.isSameText(a.layout, b.layout)
                    && StringHelper.isSameText(a.dataUrl, b.dataUrl)
        }
    }
}
