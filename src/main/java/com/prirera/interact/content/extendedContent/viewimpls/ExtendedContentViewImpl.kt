/*
 * Inflates the extended content layout into this LinearLayout and exposes its CustomRecyclerView
 * to the presenter. bindAdapter attaches the adapter and paging manager and sets a vertical list
 * layout. applyConfiguration updates the grid padding when the configuration changes.
 */
package com.prirera.interact.content.extendedContent.viewimpls

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager

import com.prirera.interact.R
import com.prirera.interact.content.extendedContent.adapter.ExtendedContentAdapter
import com.prirera.interact.content.extendedContent.interfaces.IExtendedContentView
import com.prirera.interact.helpers.PagingManager
import com.prirera.interact.helpers.ViewHelper
import com.prirera.interact.models.ContentItem
import com.prirera.interact.views.CustomRecyclerView

class ExtendedContentViewImpl(context: Context, attributes: AttributeSet?) : LinearLayout(context, attributes), IExtendedContentView {

    init {
        LayoutInflater.from(context).inflate(R.layout.activity_extended_content, this)
    }

    /**
     * Both arguments may be null and are passed to the recycler view as given.
     */
    fun bindAdapter(adapter: ExtendedContentAdapter?, pagingManager: PagingManager<ContentItem>?) {
        val rv = findViewById(R.id.recyclerView) as CustomRecyclerView
        rv.adapter = adapter
        rv.setPagingManager(pagingManager)
        rv.layoutManager = LinearLayoutManager(rv.context)
    }

    /**
     * Looks up the recycler view on each call, so padding follows the configuration passed in.
     */
    override fun applyConfiguration(cfg: Configuration) {
        val rv = findViewById(R.id.recyclerView) as CustomRecyclerView
        ViewHelper.applyGridPadding(resources, rv, cfg)
    }
}
