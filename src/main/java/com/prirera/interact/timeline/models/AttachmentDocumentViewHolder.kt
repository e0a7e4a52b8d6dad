/*
 * Holds the views of one attachment document row, looked up once by id when the holder is built,
 * so binding code can set the icon, name and size and wire the delete button without repeated
 * lookups.
 */
package com.prirera.interact.timeline.models

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.prirera.interact.R

class AttachmentDocumentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val mainLayout: ConstraintLayout = itemView.findViewById(R.id.mainDocumentLayout)
    val iconView: ImageView = itemView.findViewById(R.id.documentIcon)
    val nameView: TextView = itemView.findViewById(R.id.documentName)
    val sizeView: TextView = itemView.findViewById(R.id.documentSize)
    val deleteButton: ImageView = itemView.findViewById(R.id.uploadDocumentDeleteButton)
}
