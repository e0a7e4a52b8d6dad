package com.prirera.interact.extensions

import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import com.prirera.interact.R

/**
 * Tints the icons and the query text of the SearchView with the branding
 * charcoal colour. Each child is looked up by its resource ID and is
 * skipped if it is not present.
 */
fun SearchView.applyStyling() {
    @ColorInt val foregroundColor : Int
            = ContextCompat.getColor(this.context,
        R.color.branding_charcoal)

    // Magnifying-glass icon in the bar
    this.findViewById<ImageView>(R.id.search_mag_icon)?.setColorFilter(
        foregroundColor, PorterDuff.Mode.MULTIPLY
    )

    // Clear-text icon on the bar
    this.findViewById<ImageView>(R.id.search_close_btn)?.setColorFilter(
        foregroundColor, PorterDuff.Mode.MULTIPLY
    )
    this.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START)

    // Query text
    this.findViewById<TextView>(
        R.id.search_src_text)?.setTextColor(foregroundColor)

    // Mic button (voice entry)
    val voiceButton = this.findViewById<ImageView>(R.id.search_voice_btn)
    voiceButton?.setColorFilter(
        foregroundColor, PorterDuff.Mode.MULTIPLY
    )

    // Transparent background for the mic button
    voiceButton?.background =
        ColorDrawable(ContextCompat.getColor(this.context,
            android.R.color.transparent))
}
