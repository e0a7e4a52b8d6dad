/*
 * Shows the home screen's widgets in a staggered grid inside a swipe-refresh container, and
 * switches between the list, an empty-state message, a loading spinner and a spacer. A presenter
 * must be supplied through setPresenter before showWidgets does anything. showWidgets then pulls
 * the widgets from the presenter, refreshes the adapter and reports back through notifyTabLoaded.
 * The view is registered on the event bus only while it is attached to a window. The spacer's
 * visibility is derived from two flags that are kept in step by the empty-state and loading
 * setters.
 */
package com.prirera.interact.home.views

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.adapters.layoutmanager.StaggeredWidgetGridLayout
import com.prirera.interact.helpers.KeyboardHelper
import com.prirera.interact.home.adapter.WidgetsAdapter
import com.prirera.interact.home.interfaces.IHomePagePresenter
import com.prirera.interact.home.interfaces.IHomePageView
import com.prirera.interact.home.model.WidgetEx
import com.prirera.interact.interfaces.IContextService
import com.squareup.otto.Bus
import kotlinx.android.synthetic.main.view_home.view.*

class HomePageViewImpl(context: Context, attributes: AttributeSet?) : LinearLayout(context, attributes), IHomePageView {

    // The item view cache holds columnCount times this value, so three columns keep 30 item views.
    private val cacheMultiplier = 10
    private var presenter: IHomePagePresenter? = null
    // Created once in init and kept when applyConfiguration replaces the layout manager.
    private var adapter: WidgetsAdapter

    // Together with loading, this decides whether the spacer is shown.
    private var noWidgetsShown = false
    private var loading = false

    init {
        LayoutInflater.from(context).inflate(R.layout.view_home, this)

        // The first column count is read through the context service's context, while
        // applyConfiguration reads it from this view's own resources.
        val columnCount = ServiceLocator.Instance.require(IContextService::class.java).context.resources.getInteger(R.integer.maxGridColumns)
        adapter = WidgetsAdapter(getContext())

        swipeRefresh.setRecyclerView(recyclerView)
        recyclerView.setHasFixedSize(false)
        recyclerView.layoutManager = StaggeredWidgetGridLayout(context, columnCount)
        recyclerView.adapter = adapter
        recyclerView.setItemViewCacheSize(columnCount * cacheMultiplier)
    }

    private fun updateSpacerVisibility() {
        // The spacer is hidden only when the widget list is showing and no load is running.
        spacer.visibility = if (noWidgetsShown || loading) View.VISIBLE else View.GONE
    }

    fun scrollToTop() {
        recyclerView.smoothScrollToPosition(0)
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // On any move gesture, an open soft keyboard is hidden first; the event is still
        // dispatched normally and its result returned unchanged.
        if (ev != null && ev.action == MotionEvent.ACTION_MOVE) {
            if (KeyboardHelper.isKeyboardVisible(rootView)) {
                val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(windowToken, 0)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun hideLoading() {
        // Stops only the swipe-refresh indicator; the spinner is controlled by
        // setActivityIndicatorVisible.
        swipeRefresh.isRefreshing = false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with unregister in onDetachedFromWindow, so bus events reach this view only while
        // it is attached.
        ServiceLocator.Instance.require(Bus::class.java).register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ServiceLocator.Instance.require(Bus::class.java).unregister(this)
    }

    override fun showWidgets() {
        // With no presenter set, the adapter is not updated and notifyTabLoaded is not called.
        presenter?.let {
            adapter.setItems(it.getWidgets())
            adapter.notifyDataSetChanged()
            // Called only after the adapter has been given the new items and told to redraw.
            it.notifyTabLoaded()
        }
    }

    override fun setBroadcastsVisibility(visible: Boolean) {
        adapter.setHeaderVisible(visible)
    }

    override fun setNoWidgetsVisible(showNoWidgetsMessage: Boolean) {
        // Exactly one of the message and the list is visible after this call.
        noWidgets.visibility = if (showNoWidgetsMessage) View.VISIBLE else View.GONE
        recyclerView.visibility = if (showNoWidgetsMessage) View.GONE else View.VISIBLE
        noWidgetsShown = showNoWidgetsMessage
        updateSpacerVisibility()
    }

    fun setPresenter(presenter: IHomePagePresenter) {
        this.presenter = presenter
    }

    override fun setActivityIndicatorVisible(visible: Boolean, showMessage: Boolean) {
        // The message visibility is applied on every call, whatever the value of visible.
        progressBarMessage.visibility = if (showMessage) View.VISIBLE else View.GONE

        // The spinner and spacer change only when the loading state flips, so repeated calls with
        // the same value leave them alone.
        if (visible != loading) {
            spinnerLayout.visibility = if (visible) View.VISIBLE else View.GONE
            progressBar.visibility = if (visible) View.VISIBLE else View.GONE

            loading = visible
            updateSpacerVisibility()
        }
    }

    override fun applyConfiguration(cfg: Configuration) {
        val columnCount = resources.getInteger(R.integer.maxGridColumns)
        // When the column count is 1 or less, the current grid layout is kept.
        if (columnCount > 1) {
            recyclerView.layoutManager = StaggeredWidgetGridLayout(context, columnCount)
            adapter.notifyDataSetChanged()
        }
    }

    override fun updateWidget(widget: WidgetEx) {
        try {
            // If locating the widget throws ArrayIndexOutOfBoundsException, the update is dropped
            // silently.
            val position = adapter.indexOfWidget(widget)
            adapter.notifyWidgetChanged(position)
        } catch (e: ArrayIndexOutOfBoundsException) {
            // widget position not found
        }
    }
}
