package com.prirera.interact.multipleMediaPicker.adapters

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.helpers.ImageHelper
import java.io.File

/**
 * One row per video album: the newest video of the album as thumbnail, then the album name. The
 * two lists are parallel and are read as they are at bind time.
 */
class AlbumAdapter(
    private val bucketNames: List<String>,
    private val bucketPaths: List<String>,
    private val context: Context
) : RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder>() {

    class AlbumViewHolder(row: LinearLayout, val thumbnail: ImageView, val name: TextView) : RecyclerView.ViewHolder(row)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        val density = context.resources.displayMetrics.density
        val padding = (8 * density).toInt()
        val side = (64 * density).toInt()

        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.setPadding(padding, padding, padding, padding)
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val thumbnail = ImageView(context)
        thumbnail.scaleType = ImageView.ScaleType.CENTER_CROP
        row.addView(thumbnail, LinearLayout.LayoutParams(side, side))

        val name = TextView(context)
        name.setPadding(padding * 2, 0, 0, 0)
        row.addView(name, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))

        return AlbumViewHolder(row, thumbnail, name)
    }

    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        holder.name.text = bucketNames[position]
        ImageHelper.loadFile(holder.thumbnail, File(bucketPaths[position]))
    }

    override fun getItemCount(): Int = bucketNames.size
}
