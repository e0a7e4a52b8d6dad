/*
 * Shows the top menu sections in a RecyclerView inside a swipe-to-refresh layout. loadMenu asks
 * IMenuService for the sections asynchronously, then installs a MenuAdapter holding a header
 * followed by the result. If the request fails it installs an empty adapter and shows the retry
 * label instead. A pull to refresh first tells the service to refresh, then reloads.
 */
package com.prirera.interact.topMenu

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.events.LoginEvent
import com.prirera.interact.events.LogoutEvent
import com.prirera.interact.services.IMenuService
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

/**
 * Registers on the bus while attached to a window so login reloads the menu and logout detaches the list.
 */
class TopMenuView : SwipeRefreshLayout {

    private val menuService = ServiceLocator.Instance.require(IMenuService::class.java)
    var adapter: MenuAdapter? = null
    private val bus = ServiceLocator.Instance.require(Bus::class.java)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setBackgroundColor(Color.WHITE)

        setOnRefreshListener {
            menuService.refreshMenu()
            loadMenu()
        }

        // The layout must be inflated before loadMenu below runs, because loadMenu looks up
        // R.id.retry and R.id.recycler inside it.
        LayoutInflater.from(context).inflate(R.layout.view_top_menu, this, true)

        loadMenu()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        bus.register(this)
    }

    override fun onDetachedFromWindow() {
        bus.unregister(this)
        super.onDetachedFromWindow()
    }

    private fun clearRecycler() {
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        recycler.adapter = null
    }

    private fun loadMenu() {
        val retry = findViewById<TextView>(R.id.retry)
        retry.visibility = View.INVISIBLE
        menuService.getTopMenuSections()
                .continueWith {
                    val items = ArrayList<IMenuItem>()
                    // On a fault or cancellation, items stays empty, which leads to a zero-count
                    // adapter and a visible retry label.
                    if (!it.isCancelled && !it.isFaulted) {
                        val menuHeaderText = context.getString(R.string.menu_header)
                        items.add(MenuHeader(menuHeaderText))
                        items.addAll(it.result)
                    }

                    adapter = MenuAdapter(items, context)
                    val recycler = this@TopMenuView.findViewById<RecyclerView>(R.id.recycler)
                    recycler.adapter = adapter

                    // The header counts as one item, so a successful load with no sections gives a
                    // count of 1 and shows no retry label.
                    if (adapter!!.itemCount == 0) showRetryButton()

                    isRefreshing = false
                }
    }

    private fun showRetryButton() {
        val retry = this@TopMenuView.findViewById<TextView>(R.id.retry)
        retry.visibility = View.VISIBLE
    }

    fun resetAdapter() {
        adapter?.rebuildVisibleItems()
    }

    @Subscribe
    fun onLogIn(@Suppress("UNUSED_PARAMETER") loginEvent: LoginEvent) {
        loadMenu()
    }

    @Subscribe
    fun onLogOut(@Suppress("UNUSED_PARAMETER") logoutEvent: LogoutEvent) {
        // Only detaches the adapter from the recycler. The adapter field still holds the old one,
        // so resetAdapter and hasSingleItem keep using it.
        clearRecycler()
    }

    /**
     * Is false when adapter is null, because null == 1 is false. A count of 1 occurs, for example,
     * when a successful load returns only the header.
     */
    fun hasSingleItem() = adapter?.itemCount == 1
}
