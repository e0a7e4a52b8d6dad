/*
 * Renders a profile's additional fields by inflating one cell per displayable entry, in the map's
 * iteration order, into the inner additional-info layout of the given container. The container is
 * made visible only when a cell is added and is never hidden here. Existing cells are not cleared,
 * so calling this again appends another set.
 */
package com.prirera.interact.personprofile

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.prirera.interact.R
import com.prirera.interact.models.AdditionalFields

object PersonAdditionalFields {

    @SuppressLint("SetTextI18n")
    fun addAdditionalFields(context: Context, additionalFieldsList: Map<AdditionalFields, String>, additionalFieldsView: LinearLayout) {
        val additionalInfoLl = additionalFieldsView.findViewById<View>(R.id.additional_info_layout) as LinearLayout
        if (additionalFieldsList.isNotEmpty()) {
            for ((key, fieldBody) in additionalFieldsList) {
                // Inflated without attaching, so the cell gets the parent's layout params but is
                // added only when a branch below accepts it; rejected cells are dropped.
                val fieldCell = LayoutInflater.from(context).inflate(R.layout.additional_field_cell_view, additionalInfoLl, false)
                val additionalFieldBody = fieldCell.findViewById<View>(R.id.additional_field_body) as TextView
                // Fields other than type 2 show only if something remains after removing every "|"
                // and "0", so bodies like "0|0" or "|" are skipped.
                if (key.typeId != 2 && fieldBody.isNotEmpty() && fieldBody.replace("|", "").replace("0", "").isNotEmpty()) {
                    additionalFieldsView.visibility = View.VISIBLE
                    val additionalFieldCaption = fieldCell.findViewById<View>(R.id.additional_field_caption) as TextView
                    additionalFieldCaption.visibility = View.VISIBLE
                    additionalFieldCaption.text = key.name
                    // Type 3 bodies longer than ten characters that contain "|" lose their first
                    // character and every "|" before the split, so "xAA/BB/CCCC|" becomes
                    // "CCCC/BB/AA"; fewer than three parts throws.
                    if (key.typeId == 3 && fieldBody.length > 10 && fieldBody.contains("|")) {
                        // show the "/"-separated date parts in reverse order
                        additionalFieldBody.text = "${fieldBody.substring(1).replace("|", "").split("/")[2]}/" +
                            "${fieldBody.substring(1).replace("|", "").split("/")[1]}/" +
                            fieldBody.substring(1).replace("|", "").split("/")[0]
                    } else
                        additionalFieldBody.text = fieldBody
                    // Captioned cells get a zero top margin on the body, while type-2 cells keep
                    // the inflated margin.
                    val layoutParams = additionalFieldBody.layoutParams as LinearLayout.LayoutParams
                    layoutParams.topMargin = 0
                    additionalFieldBody.layoutParams = layoutParams
                    additionalInfoLl.addView(fieldCell)
                } else if (key.typeId == 2 && fieldBody.equals("true", true)) {
                    additionalFieldsView.visibility = View.VISIBLE
                    additionalFieldBody.text = key.name
                    additionalInfoLl.addView(fieldCell)
                }
            }
        }

    }

}
