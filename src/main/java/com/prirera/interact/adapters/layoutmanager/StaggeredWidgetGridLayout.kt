package com.prirera.interact.adapters.layoutmanager

import android.content.Context

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.prirera.interact.helpers.RecyclerViewHelper

/**
 * This class used to set up Staggered Grid Layout. It will use to set up the Layout Manager
 * for a Recycler View.
 */
class StaggeredWidgetGridLayout : StaggeredGridLayoutManager {
    private val context: Context
    /**
     * Cleared after the first layout pass that has children, so the resize runs at most once per
     * manager instance.
     */
    private var initialItemHeight = true

    constructor(context: Context, spanCount: Int) : super(spanCount, VERTICAL) {
        this.context = context
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
        // The base layout must run first so that childCount and getChildAt reflect the children
        // just laid out.
        super.onLayoutChildren(recycler, state)
        // Only the first layout pass that has children is handled.
        if (childCount > 0 && initialItemHeight) {
            val topView = getChildAt(0)
            // Never null here, because childCount > 0 was checked above.
            val pos: Int = getPosition(topView!!)
            // Resizes only when the first attached child is adapter position 0, meaning the list
            // is laid out from the top.
            if (pos == 0) {
                scrollToPosition(pos)
            }
            // Cleared even when pos is not 0, so a first layout away from the top never triggers
            // the resize later.
            initialItemHeight = false
        }
    }

    // Scrolls smoothly to the top through RecyclerViewHelper instead of the default behaviour.
    override fun scrollToPosition(pos: Int) {
        RecyclerViewHelper.smoothScrollToTop(context, this)
    }
}
