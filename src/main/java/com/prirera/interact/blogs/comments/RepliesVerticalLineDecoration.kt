/*
 * Draws one vertical line behind a RecyclerView of comment replies, aligned with the avatar centre
 * of the first attached child, using a paint configured once from the constructor's colour and
 * thickness.
 */
package com.prirera.interact.blogs.comments

import android.graphics.Canvas
import android.graphics.Paint
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R

class RepliesVerticalLineDecoration(@ColorInt lineColour: Int, continuedLineThickness: Float) :
    RecyclerView.ItemDecoration() {
    private val paint: Paint = Paint()

    init {
        paint.color = lineColour
        paint.strokeWidth = continuedLineThickness
        // Set after the colour, so any alpha in lineColour is overridden and the line is always
        // fully opaque.
        paint.alpha = 255
        paint.style = Paint.Style.FILL_AND_STROKE
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Half the stroke width, truncated: a thickness of 5f gives 2. This is added to the last
        // child's top, where the line ends.
        val drawnThickness = (paint.strokeWidth / 2).toInt()

        // getChildAt returns null when no children are attached, so an empty list draws nothing.
        val firstview = parent.getChildAt(0)
        val lastView = parent.getChildAt(parent.childCount - 1)

        if (firstview != null && lastView != null) {
            val authorIcon = firstview.findViewById<ImageView>(R.id.authorIcon)
            // Horizontal centre of the first item's avatar
            val xPos = (authorIcon.left + authorIcon.right) / 2f + firstview.left
            // Drawn from y = 0 in onDraw, so it sits beneath the item views.
            canvas.drawLine(
                xPos,
                0F,
                xPos,
                (lastView.top + drawnThickness).toFloat(),
                paint
            )
        }
    }
}
