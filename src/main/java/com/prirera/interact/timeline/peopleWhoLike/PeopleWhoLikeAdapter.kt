/*
 * Binds the people who liked a timeline item into rows of a single type, each showing the person's
 * avatar and name. Only the first row also shows the total like count as a header. A row click is
 * passed to the presenter as the row's adapter position, which the presenter uses as an index into
 * its own list.
 */
package com.prirera.interact.timeline.peopleWhoLike

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prirera.interact.R
import com.prirera.interact.adapters.BaseMvpAdapter
import com.prirera.interact.helpers.ImageHelper

import de.hdodenhof.circleimageview.CircleImageView

class PeopleWhoLikeAdapter(private val presenter: IPeopleWhoLikePresenter) : BaseMvpAdapter<PersonData>() {
    inner class LikeViewHolder(view:View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        var likesCountView: TextView = view.findViewById(R.id.likesTitleCount)
        var authorNameView: TextView = view.findViewById(R.id.authorName)
        var authorIconView: CircleImageView = view.findViewById(R.id.authorIcon)

        init {
            view.findViewById<TextView>(R.id.likesTitleCount)
            view.setOnClickListener(this)
        }

        fun bindPersonId(id:Int) {
            // Nothing is stored; clicks are resolved through the adapter position.
        }

        override fun onClick(v: View?) {
            presenter.onItemClick(adapterPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_timelinelikes_cell, parent, false)
        return LikeViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val context = holder.itemView.context
        val resources = context.resources

        // Assumes every entry in items is a PersonData; any other type fails this cast.
        val personData = items[position] as PersonData
        val likeHolder = holder as LikeViewHolder

        // The avatar is loaded by asset id, with the silhouette drawable as fallback.
        ImageHelper.loadAssetImage(likeHolder.authorIconView, personData.assetId, 5, R.drawable.person_silhouette)
        likeHolder.authorNameView.text = personData.name
        likeHolder.bindPersonId(personData.personId)

        // For three items, row 0 shows the likes_count plural chosen for 3 with "3" as its
        // argument. Other rows set GONE explicitly because recycled holders may still show the
        // header from a former row 0.
        if (position == 0) {
            likeHolder.likesCountView.visibility = View.VISIBLE
            likeHolder.likesCountView.text = resources.getQuantityString(R.plurals.likes_count, items.size, items.size.toString())
        } else {
            likeHolder.likesCountView.visibility = View.GONE
        }
    }

    /**
     * All rows share one layout, so its resource id serves as the single view type.
     */
    override fun getViewType(position: Int): Int {
        return R.layout.view_timelinelikes_cell
    }

    override fun getItemViewType(position: Int): Int {
        return getViewType(position)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
