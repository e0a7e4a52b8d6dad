/*
 * Hosts the favourites screen: it inflates its layout, connects the recycler view to the
 * presenter's adapter and paging manager, and hands swipe-to-refresh to the presenter.
 * setPresenter must come before initialize. initialize sets up the recycler and then asks the
 * presenter to attach paging and load the first page. The view is registered with the Otto bus
 * only while it is attached to a window. The presenter calls back to stop the refresh indicator
 * and to swap the list for the no-results layout.
 */
package com.prirera.interact.favourites.viewimpls

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.favourites.presenter.FavouritesPresenter
import com.prirera.interact.favourites.views.FavouritesView
import com.prirera.interact.helpers.EndlessRecyclerViewScrollListener
import com.prirera.interact.helpers.KeyboardHelper
import com.prirera.interact.helpers.PagingManager
import com.prirera.interact.helpers.ViewHelper
import com.prirera.interact.models.favourites.Favourite
import com.prirera.interact.views.CustomRecyclerView
import com.squareup.otto.Bus

class FavouritesViewImpl : LinearLayout, FavouritesView {
    /**
     * lateinit: reading it before setPresenter throws UninitializedPropertyAccessException.
     */
    private lateinit var presenter: FavouritesPresenter

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.activity_favourites, this)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Hide the keyboard as soon as the user starts moving a finger.
        if (ev != null && ev.action == MotionEvent.ACTION_MOVE) {
            KeyboardHelper.hideKeyboard(this.rootView)
        }
        // The event is still passed on, so child views get the move as usual.
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val bus = ServiceLocator.Instance.require(Bus::class.java)
        // Paired with the unregister in onDetachedFromWindow, so the bus lets go of this view once
        // it leaves the window.
        bus.register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val bus = ServiceLocator.Instance.require(Bus::class.java)
        bus.unregister(this)
    }

    fun setIsRefreshing(refreshing: Boolean) {
        val swipeRefresh = findViewById<SwipeRefreshLayout>(R.id.pagesSwipeRefresh)
        swipeRefresh.setRefreshing(refreshing)
    }

    fun setPagingManager(pagingManger: PagingManager<Favourite>) {
        val recycler = findViewById<CustomRecyclerView>(R.id.favourites_recycler_view)
        recycler.setPagingManager(pagingManger)
    }

    fun setPresenter(presenter: FavouritesPresenter) {
        this.presenter = presenter
    }

    override fun initialize() {
        setupRecyclerView(LinearLayoutManager(context))
        // Comes after setupRecyclerView so the adapter and scroll listener are in place before
        // paging attaches and the first page is requested.
        presenter.attachPaging()

        val swipeRefresh = findViewById<SwipeRefreshLayout>(R.id.pagesSwipeRefresh)
        swipeRefresh.setOnRefreshListener {
            presenter.refreshPaging()
        }
    }

    override fun applyConfiguration(cfg: Configuration) {
        ViewHelper.applyGridPadding(resources, findViewById(R.id.favourites_recycler_view), cfg)
    }

    private fun setupRecyclerView(manager: LinearLayoutManager) {
        val recycler = findViewById<RecyclerView>(R.id.favourites_recycler_view)
        if (recycler != null) {
            recycler.setLayoutManager(manager)
            recycler.setItemAnimator(DefaultItemAnimator())
            recycler.setAdapter(presenter.getAdapter())
        }
        // The same view, looked up again as CustomRecyclerView and not null-checked. The threshold
        // is half the presenter's page size, 50 / 2 = 25.
        val customRecycler = findViewById<CustomRecyclerView>(R.id.favourites_recycler_view)
        customRecycler.addOnScrollListener(EndlessRecyclerViewScrollListener(manager, presenter.getPageSize() / 2))
    }

    fun setNoResultsVisible(noResults: Boolean) {
        val noResultsLayout = findViewById<LinearLayout>(R.id.favouritesNoResults)
        // Exactly one of the two is visible: true shows the no-results layout and hides the list,
        // and false does the reverse.
        noResultsLayout.visibility = if (noResults) View.VISIBLE else View.GONE
        val list = findViewById<CustomRecyclerView>(R.id.favourites_recycler_view)
        list.visibility = if (noResults) View.GONE else View.VISIBLE
    }
}
