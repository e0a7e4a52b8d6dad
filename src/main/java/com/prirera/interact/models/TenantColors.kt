/*
 * Holds a tenant's theme colours as ARGB ints, defaulting to black text on white with a blue
 * accent and a gray secondary colour.
 */
package com.prirera.interact.models

import android.graphics.Color
import androidx.annotation.ColorInt

class TenantColors {
    var unusedColour: Int = 0

    @ColorInt
    var textColor = Color.BLACK
    @ColorInt
    var backgroundColor = Color.WHITE
    @ColorInt
    var accentColor = Color.BLUE
    @ColorInt
    var secondaryColor = Color.GRAY


}
