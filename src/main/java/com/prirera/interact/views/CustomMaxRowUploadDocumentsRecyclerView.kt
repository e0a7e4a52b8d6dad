/*
 * Measures with the given width spec but caps its height at three rows of the attachment height.
 */
package com.prirera.interact.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.helpers.ViewHelper

class CustomMaxRowUploadDocumentsRecyclerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    private val maxRows: Int = 3
    private val rowHeight = resources.getDimension(R.dimen.document_attachment_height)

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // AT_MOST lets a shorter list measure smaller; e.g. a row height of 80px caps the view at
        // 240px.
        val newHeightSpec: Int = View.MeasureSpec.makeMeasureSpec(
            (rowHeight * maxRows).toInt(),
            View.MeasureSpec.AT_MOST
        )
        super.onMeasure(widthSpec, newHeightSpec)
    }

}
