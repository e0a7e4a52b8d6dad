/*
 * Shows the app links screen as a two-column grid inside a frame layout. The presenter must be
 * assigned before any click arrives, since clicks go straight to it. setContents is the
 * presenter's entry point: its first call creates the adapter, and later calls reuse it by
 * swapping its items. Each call also attaches a new grid layout manager, an item animator and the
 * adapter to the recycler in the inflated layout.
 */
package com.prirera.interact.applinks

import android.content.Context
import android.content.res.Configuration
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.prirera.interact.R
import com.prirera.interact.applinks.model.ApplicationLink
import com.prirera.interact.helpers.ViewHelper
import com.prirera.interact.mvp.MvpView
import com.prirera.interact.views.CustomRecyclerView

class AppLinksViewImpl(context: Context) : FrameLayout(context), AppLinksAdapter.ClickListener, MvpView {
    private var adapter: AppLinksAdapter? = null
    lateinit var presenter: AppLinksPresenter

    init {
        LayoutInflater.from(context).inflate(R.layout.activity_applinks, this)
        setBackgroundColor(context.getColor(R.color.lightGreyBackground))
    }

    private fun setupLayoutManager() {
        val layoutManager = GridLayoutManager(context, 2)
        configureRecycler(layoutManager)
    }

    override fun onItemClick(item: ApplicationLink) {
        presenter.openLink(item)
    }

    fun setContents(links: List<ApplicationLink>) {
        when (adapter) {
            null -> {
                // The adapter is created here and not at construction, so the recycler has no
                // adapter until the first setContents call.
                adapter = AppLinksAdapter(links, context)
            }
            else ->
                adapter!!.setItems(links)
        }
        // The view is registered again on every call; the adapter holds one listener, so the new
        // one replaces the old.
        adapter!!.setClickListener(this)
        this.setupLayoutManager()
    }

    private fun configureRecycler(manager: GridLayoutManager) {
        // Each lookup yields null if the layout has no view with this id, and then nothing is
        // configured.
        findViewById<CustomRecyclerView>(R.id.applinks_recycler_view)?.layoutManager = manager
        findViewById<CustomRecyclerView>(R.id.applinks_recycler_view)?.itemAnimator = DefaultItemAnimator()
        findViewById<CustomRecyclerView>(R.id.applinks_recycler_view)?.adapter = adapter
    }

    override fun applyConfiguration(cfg: Configuration) {
        // ViewHelper recomputes the padding of the grid recycler from the given configuration.
        ViewHelper.applyGridPadding(resources, findViewById<CustomRecyclerView>(R.id.applinks_recycler_view), cfg)
    }
}
