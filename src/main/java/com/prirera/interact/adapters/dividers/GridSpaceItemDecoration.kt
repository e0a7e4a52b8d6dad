/*
 * Sets grid item offsets so items get a spacing gap between columns, and a gap above every row
 * except the first. Edge columns get a gap only on their inner side, mirrored for right-to-left
 * layouts. Full-width items get no side gaps. It only acts with a GridLayoutManager. The
 * constructor's column count is used only for the edge gap size, while span placement uses the
 * layout manager's own span count.
 */
package com.prirera.interact.adapters.dividers

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.helpers.DeviceHelper

class GridSpaceItemDecoration(gridSpacingPx: Int, numberOfColumns: Int) : RecyclerView.ItemDecoration() {


    private var spacing = gridSpacingPx
    private var spanCount = numberOfColumns

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

        // Edge gap is the width each column loses when the spacing is shared out. With width 1000,
        // three columns and spacing 30, that is 333 − 313 = 20.
        val spacingForCalculation = parent.width / spanCount - ((parent.width.toFloat() - spacing.toFloat() * (spanCount - 1)) / spanCount).toInt()

        val layoutParams = view.layoutParams as RecyclerView.LayoutParams
        val position = layoutParams.viewAdapterPosition

        val layoutManager = parent.layoutManager
        // Other layout managers leave outRect unchanged, so those items get no spacing.
        if (layoutManager is GridLayoutManager) {
            val lm = layoutManager
            val sizeLookup = lm.spanSizeLookup
            val size = sizeLookup.getSpanSize(position)
            val index = sizeLookup.getSpanIndex(position, lm.spanCount)
            val group = sizeLookup.getSpanGroupIndex(position, lm.spanCount)


            // Span group 0 is the first row, so nothing is added above it.
            if (group == 0) {
                outRect.top = 0
            } else {
                outRect.top = spacing
            }
            outRect.bottom = 0
            val isRtl = DeviceHelper.isRtl()
            // An item whose span size equals lm.spanCount at index 0 gets no side gaps. Otherwise the
            // left and right gaps are mirrored when isRtl is true.
            if (index == 0 && size == lm.spanCount) {
                outRect.left = 0
                outRect.right = 0
            } else if (isRtl && index == 0) {
                outRect.left = spacingForCalculation
                outRect.right = 0
            } else if (isRtl && lm.spanCount - 1 == index) {
                outRect.left = 0
                outRect.right = spacingForCalculation
            } else if (index == 0) {
                outRect.left = 0
                outRect.right = spacingForCalculation
            } else if (lm.spanCount - 1 == index) {
                outRect.left = spacingForCalculation
                outRect.right = 0
            } else {
                // Middle columns share the spacing; with four columns and spacing 30, index 1 gets
                // 7 and 15, and index 2 gets 15 and 8.
                val startGap = index * spacing / lm.spanCount
                val endGap = spacing - (index + 1) * spacing / lm.spanCount
                outRect.left = if (isRtl) endGap else startGap
                outRect.right = if (isRtl) startGap else endGap
            }
        }
    }
}
