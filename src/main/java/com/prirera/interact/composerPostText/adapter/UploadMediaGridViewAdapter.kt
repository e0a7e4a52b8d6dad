/*
 * Shows the images and videos attached to a post being composed as a grid of cells, each with a
 * preview, an optional overlay icon and a delete control. Binding picks the preview from the file
 * extension: FilesHelper decides whether it counts as a raster image and which mime type it maps
 * to, and ImageHelper loads the picture. Delete taps go to the presenter with the cell's File,
 * while the list itself is only read here.
 */
package com.prirera.interact.composerPostText.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.composerPostText.interfaces.IComposerPostTextPresenter
import com.prirera.interact.helpers.FilesHelper
import com.prirera.interact.helpers.ImageHelper
import java.io.File

// Adapter for the grid view

// CONSTRUCTOR
// ===========
class UploadMediaGridViewAdapter(private val context: Context,
                                 imageAndVideoFiles: List<File>,
                                 // Interface for actions on media upload view
                                 private val iComposerPostTextPresenter: IComposerPostTextPresenter) : RecyclerView.Adapter<UploadMediaGridViewAdapter.ViewHolder>() {

    /**
     * Set once in init from the constructor list and only read afterwards.
     */
    private var imageAndVideoFiles: List<File>?
    private val inflater: LayoutInflater

    init {
        this.inflater = LayoutInflater.from(context)
        this.imageAndVideoFiles = imageAndVideoFiles
    }

    // IMPLEMENT ADAPTER
    // =================

    override fun onBindViewHolder(holder: UploadMediaGridViewAdapter.ViewHolder, position: Int) {
        val file = imageAndVideoFiles!![position]
        // Only extensions that count as raster images reach the mime checks. Any other extension
        // goes straight to the logo drawable.
        if (FilesHelper.isRasterImageFile(file.extension)) {
            // Every branch sets the placeholder's visibility because holders are reused. Without
            // this, a play icon left over from a video cell would show over a later image.
            if (FilesHelper.isImageMimeType(FilesHelper.getMimeType(file.extension))) {
                ImageHelper.loadFile(holder.mediaButton, file)
                holder.placeholder.visibility = View.GONE
            } else if (FilesHelper.isVideoMimeType(FilesHelper.getMimeType(file.extension))) {
                ImageHelper.loadFileUri(holder.mediaButton, file)
                holder.placeholder.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.exo_icon_play))
                holder.placeholder.visibility = View.VISIBLE
            } else {
                //TODO: If it is not an image or video mime type, set it to icon
                holder.mediaButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.branding_login_logo))
                holder.placeholder.visibility = View.GONE
            }
        } else {
            holder.mediaButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.branding_login_logo))
            holder.placeholder.visibility = View.GONE
        }

        // Captures this cell's file, so delete removes the file currently shown even after the
        // cell is reused.
        holder.deleteButton.setOnClickListener { iComposerPostTextPresenter.removeMedia(file) }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): UploadMediaGridViewAdapter.ViewHolder {
        val view = inflater.inflate(R.layout.upload_media_viewholder_item, viewGroup, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {//adapter methods
        return imageAndVideoFiles!!.size
    }

    // VIEW HOLDER
    // ===========
    inner class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val mediaButton: ImageButton// ImageButton for each photo or video
        val placeholder: ImageView
        val deleteButton: ImageView

        /**
         * The views are looked up once per holder, so binding only touches cached references.
         */
        init {
            mediaButton = itemView.findViewById(R.id.uploadMediaButtonView)
            placeholder = itemView.findViewById(R.id.uploadMediaPlaceholder)
            deleteButton = itemView.findViewById(R.id.uploadMediaDeleteButton)
        }
    }

}
