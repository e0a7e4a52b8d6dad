/*
 * Decides whether pull-to-refresh may begin by asking a registered RecyclerView, not the layout's
 * own child, whether it can still scroll upward.
 */
package com.prirera.interact.views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Swipe refresh custom implementation to handle scrolling up.
 */
open class CustomSwipeRefreshLayout : SwipeRefreshLayout {

    private var recyclerView: RecyclerView? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun canChildScrollUp(): Boolean {
        // Direction -1 checks for upward scrolling. With no RecyclerView set this returns false,
        // and the layout treats its content as being at the top.
        return recyclerView != null && recyclerView!!.canScrollVertically(-1)
    }

    fun setRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }
}
