package com.prirera.interact.content

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Lays out [list] as a tall screen would, so that its rows are bound and can be read and tapped. */
fun RecyclerView.rows(): List<View> {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
    layout(0, 0, 1080, measuredHeight.coerceAtLeast(1))
    return (0 until childCount).map { getChildAt(it) }
}

/** The texts shown in [view] and its children. */
fun View.texts(): List<String> = when (this) {
    is TextView -> listOf(text.toString())
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
    else -> emptyList()
}

/** The row of [list] that shows [text]. */
fun RecyclerView.row(text: String): View? = rows().firstOrNull { text in it.texts() }
