/*
 * Clickable text span that runs an optional callback when tapped, drawing its text in the given
 * color on a white background without an underline.
 */
package com.prirera.interact.helpers

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class LinkSpan(private val color: Int, private val callback: Runnable?) : ClickableSpan() {

    override fun onClick(widget: View) {
        callback?.run()
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        ds.bgColor = Color.WHITE
        ds.isUnderlineText = false
    }
}
