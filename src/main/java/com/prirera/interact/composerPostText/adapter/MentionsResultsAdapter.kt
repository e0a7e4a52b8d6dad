/*
 * Shows mention search results in a RecyclerView, one cell per MentionItem with a title, a
 * category label and an image. Binding runs in two steps: bindMentionItem casts the holder and
 * fills in the text, then hands the same holder to bindImage for the picture. The item's type
 * string picks the label through a chain of fixed type arrays, and the person array also picks the
 * fallback image. Taps reach an optional ClickListener with the cell's adapter position, and the
 * list is fixed at construction.
 */
package com.prirera.interact.composerPostText.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirera.interact.R
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.models.MentionItem
import de.hdodenhof.circleimageview.CircleImageView

class MentionsResultsAdapter
(mentionItems: ArrayList<MentionItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<MentionItem>

    // Every position reports this same value, so all cells share the one layout inflated in
    // onCreateViewHolder.
    private val viewType: Int

    // The arrays are tested in declaration order, and the first one holding item.type sets the
    // label. Matches are exact and case-sensitive, so "Blog Post" maps to blog but "blog post"
    // matches nothing.
    private val personTypes = arrayOf("Person", "Profile Post", "Profile Comment")
    private val blogTypes = arrayOf("Blog", "Blog Post")
    private val pageTypes = arrayOf("Page", "Document")
    private val communityTypes = arrayOf("Team", "Team Section", "Team Blog", "Team Blog Post")
    private val eventTypes = arrayOf("Event")
    private val forumTypes = arrayOf("Forum", "Forum Discussion", "Forum Question", "Forum Ideas Board", "Forum Ideas List", "Forum Post")
    private val otherTypes = arrayOf("Company", "Location", "Group", "Department", "Workflow", "Site", "Content Area", "Side Menu Item", "Gallery", "Gallery Image", "External Contact", "Category", "Calendar", "Link", "Media", "SharePoint Page", "Search Application")

    // Null until setClickListener is called, so taps before then do nothing.
    private var clickListener: ClickListener? = null

    init
    {
        this.viewType = 1
        this.items = mentionItems
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): RecyclerView.ViewHolder
    {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.mentions_results_each_cell_view, parent, false)
        return MentionsResultsViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int
    {
        return this.viewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int)
    {
        // bindMentionItem returns the already cast holder, so the image step reuses it without
        // casting again.
        bindImage(bindMentionItem(holder, i), i)
    }

    private fun bindMentionItem(holder: RecyclerView.ViewHolder, i: Int): MentionsResultsViewHolder
    {
        // Recover ViewHolder state
        val currentHolder = holder as MentionsResultsViewHolder

        // Update values
        val item = items!![i]

        currentHolder.titleView?.text = item.title

        val context = currentHolder.imageView.context

        // When no array contains the type, typeView keeps the text it already had, which on a
        // reused cell is an earlier item's label.
        if (personTypes.contains(item.type))
        {
            currentHolder.typeView?.text = context.getString(R.string.people)
        }
        else if (blogTypes.contains(item.type))
        {
            currentHolder.typeView?.text = context.getString(R.string.blog)
        }
        else if (pageTypes.contains(item.type))
        {
            currentHolder.typeView?.text = context.getString(R.string.page)
        }
        else if (communityTypes.contains(item.type))
        {
            currentHolder.typeView?.text = context.getString(R.string.community)
        }
        else if (eventTypes.contains(item.type))
        {
            currentHolder.typeView?.text = context.getString(R.string.event)
        }
        else if (forumTypes.contains(item.type))
        {
            currentHolder.typeView?.text = context.getString(R.string.forum)
        }
        else if (otherTypes.contains(item.type))
        {
            currentHolder.typeView?.text = context.getString(R.string.other)
        }

        return currentHolder
    }

    fun setSearchTerm(searchTerm: String)
    {
    }

    fun setClickListener(clickListener: ClickListener)
    {
        this.clickListener = clickListener
    }

    inner class MentionsResultsViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener
    {
        internal var titleView: TextView?
        internal var typeView: TextView?
        internal var imageView: CircleImageView

        init
        {
            this.titleView = view.findViewById(R.id.searchTitle)
            this.typeView = view.findViewById(R.id.searchType)
            this.imageView = view.findViewById(R.id.searchImage)
            view.setOnClickListener(this)
        }

        override fun onClick(v: View?)
        {
            // adapterPosition is read at tap time, so it reflects the cell's current position
            // after reuse. The view passed on is the whole cell.
            clickListener?.onItemClick(adapterPosition, v)
        }
    }

    // This is an abstract class, not an interface, so callers supply it by subclassing, for
    // example with an object expression.
    abstract class ClickListener
    {
        abstract fun onItemClick(position: Int, v: View?)
    }

    override fun getItemCount(): Int {
        return items!!.count()
    }

    private fun bindImage(holder: MentionsResultsViewHolder, position: Int) {
        val item = items!![position]

        var assetId: Int

        // A null imageId makes !! throw, and a non-numeric one makes toInt throw. Both are caught
        // and become -1, so "12a" gives -1 while "42" gives 42.
        try {
            assetId = item.imageId!!.toInt()
        } catch (e: Exception) {
            assetId = -1
        }

        // The order of checks matters. An empty asset wins first. Error assets are then split by
        // type, so people get a silhouette and everything else gets a page placeholder. Only the
        // remaining ids are loaded, with the silhouette passed as the fallback.
        if (ImageHelper.isEmptyAsset(assetId)) {
            holder.imageView.setImageResource(R.drawable.person_silhouette)
        } else if (ImageHelper.isErrorAsset(assetId) && personTypes.contains(items!![position].type)) {
            holder.imageView.setImageResource(R.drawable.person_silhouette)
        } else if (ImageHelper.isErrorAsset(assetId) && !personTypes.contains(items!![position].type)) {
            holder.imageView.setImageResource(R.drawable.page_placeholder)
        } else {
            ImageHelper.loadAssetImage(holder.imageView, assetId, 5, R.drawable.person_silhouette)
        }
    }
}
