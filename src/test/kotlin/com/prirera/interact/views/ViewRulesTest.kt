/*
 * Makes two layout checks on plain views in a bare activity. The first lays out three rows of
 * given widths in a 400-pixel-wide list and swaps VerticalDrawableDecoration's divider for a
 * drawable that records its bounds, then checks where each row's divider is drawn. The second
 * places a DynamicSpacerView after a view that it targets by id and checks the height the spacer
 * takes.
 */
package com.prirera.interact.views

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.adapters.dividers.VerticalDrawableDecoration
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ViewRulesTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun eachRowNarrowerThanTheListGetsADividerCentredUnderIt() {
        val widths = listOf(360, 300, 360)
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = widths.size
            // Each row's width doubles as its view type, so onCreateViewHolder receives the width
            // to build that row with.
            override fun getItemViewType(position: Int) = widths[position]
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                object : RecyclerView.ViewHolder(View(activity).apply { layoutParams = RecyclerView.LayoutParams(viewType, 50) }) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 400, 600)
        val decoration = VerticalDrawableDecoration(activity, R.drawable.close, true)
        val drawn = ArrayList<Rect>()
        val divider = object : ColorDrawable(Color.BLACK) { override fun draw(canvas: Canvas) { drawn.add(Rect(bounds)) } }
        // The divider field is replaced by reflection, so the test checks only the bounds the
        // decoration gives the divider, not the drawable it loads.
        VerticalDrawableDecoration::class.java.getDeclaredField("divider").apply { isAccessible = true }.set(decoration, divider)

        decoration.onDraw(Canvas(), list, RecyclerView.State())

        // Each divider is as wide as its row and centred in the 400 px list: a 360 px row leaves
        // (400 - 360) / 2 = 20 each side, so 20 to 380; a 300 px row leaves 50, so 50 to 350.
        assertEquals(listOf("20-380", "50-350", "20-380"), drawn.map { "${it.left}-${it.right}" })
    }

    @Test
    fun spacerTakesItsTargetsHeightLessPadding() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.targetViewId, "@id/toolbar")
            .addAttribute(R.attr.subtractPadding, "true")
            .build()
        val target = View(activity).apply { id = R.id.toolbar; setPadding(0, 10, 0, 10) }
        val spacer = DynamicSpacerView(activity, attrs)
        activity.setContentView(LinearLayout(activity).apply {
            addView(target, LinearLayout.LayoutParams(100, 200))
            addView(spacer, LinearLayout.LayoutParams(100, 0))
        })

        // Idles the main looper for a second so that posted layout work runs before the height is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        // The target is 200 px tall with 10 px of top and 10 px of bottom padding, so 200 - 10 -
        // 10 gives 180.
        assertEquals(180, spacer.height)
    }
}
