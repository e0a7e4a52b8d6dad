/*
 * Wraps the content-area layout in a FrameLayout that serves as the MVP view: it inflates the
 * layout once, keeps the end drawer locked closed until side menu items arrive, and sends every
 * search text change and submit to the presenter. The presenter, given through setPresenter,
 * drives the rest by calling back in to set the search hint, wire up the results RecyclerView,
 * switch between results and the no-results text, and fill the side menu. Every view lookup goes
 * through findCachedView, which keeps a map from id to view so later lookups of the same id reuse
 * the first result. setPresenter has to run before any search text arrives, because the query
 * listener reads the presenter directly.
 */
package com.prirera.interact.content.area.view

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prirera.interact.R
import com.prirera.interact.activities.ContentAreaActivity
import com.prirera.interact.content.area.ContentAreaPresenter
import com.prirera.interact.extensions.applyStyling
import com.prirera.interact.helpers.EndlessRecyclerViewScrollListener
import com.prirera.interact.helpers.PagingManager
import com.prirera.interact.helpers.ViewHelper
import com.prirera.interact.mvp.MvpView
import com.prirera.interact.searchEverything.model.SearchResult
import com.prirera.interact.topMenu.MenuAdapter
import com.prirera.interact.topMenu.SideMenuItem
import com.prirera.interact.views.CustomRecyclerView
import com.squareup.otto.Subscribe

@SuppressLint("ViewConstructor")
class ContentAreaViewImpl(private val activity:ContentAreaActivity): FrameLayout(activity), MvpView{

    /**
     * Assigned only by setPresenter; the query listener reads it, so a search event before that
     * call throws UninitializedPropertyAccessException.
     */
    private lateinit var presenter: ContentAreaPresenter
    /**
     * Stays null until setSideMenuItems gets a non-empty list; until then the drawer-close
     * callback does nothing.
     */
    private var menuAdapter: MenuAdapter? = null

    init {
        // attachToRoot is true, so the layout's views become children of this FrameLayout, and
        // findViewById in findCachedView can reach them.
        LayoutInflater.from(activity).inflate(R.layout.activity_content_area,this,true)
        (findCachedView(R.id.drawer_layout) as DrawerLayout).addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerClosed(drawerView: View) {
                // Each time the drawer finishes closing, the current menu adapter rebuilds its
                // visible items.
                menuAdapter?.rebuildVisibleItems()
            }
        })
        (findCachedView(R.id.drawer_layout) as DrawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,Gravity.END)

        val searchView = findCachedView(R.id.search_bar) as SearchView
        searchView.applyStyling()
        (findCachedView(R.id.search_bar) as SearchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener, android.widget.SearchView.OnQueryTextListener {
            // Every keystroke starts a search with the second argument left at its default; a null
            // text is searched as "".
            override fun onQueryTextChange(newText: String?): Boolean {
                presenter.search(newText ?: "")
                // Returning false leaves the event unconsumed, so the SearchView still runs its
                // own default handling.
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                // Submits pass true as the second argument, which sets them apart from the
                // keystroke searches above.
                presenter.search(query ?: "",true)
                return false
            }
        })
    }

    /**
     * Opens only when that side's drawer is unlocked, so while setSideMenuItems keeps the end
     * drawer locked closed, this call does nothing.
     */
    fun openDrawer(gravity: Int) {
        if((findCachedView(R.id.drawer_layout) as DrawerLayout).getDrawerLockMode(gravity) == DrawerLayout.LOCK_MODE_UNLOCKED){
            (findCachedView(R.id.drawer_layout) as DrawerLayout).openDrawer(gravity)
        }
    }

    fun isDrawerOpen(gravity: Int): Boolean {
       return (findCachedView(R.id.drawer_layout) as DrawerLayout).isDrawerOpen(gravity)
    }

    /**
     * Same lock-mode guard as openDrawer, so a locked drawer is never closed through this method.
     */
    fun closeDrawer(gravity: Int) {
        if((findCachedView(R.id.drawer_layout) as DrawerLayout).getDrawerLockMode(gravity) == DrawerLayout.LOCK_MODE_UNLOCKED){
            (findCachedView(R.id.drawer_layout) as DrawerLayout).closeDrawer(gravity)
        }
    }

    fun getActivity(): ContentAreaActivity {
        return activity
    }

    /**
     * Unlike openDrawer and closeDrawer, this skips the lock-mode check. The presenter's
     * MenuItemSelectedEvent handler calls it.
     */
    fun onMenuItemSelected(){
        (findCachedView(R.id.drawer_layout) as DrawerLayout).closeDrawer(Gravity.END)
    }

    fun setContentsTitle(title:String) {
        val view = findCachedView(R.id.search_bar) as SearchView
        // The title is passed as the format argument of the search_content_area string resource.
        view.queryHint = activity.getString(R.string.search_content_area,title)
    }

    fun setPresenter(p: ContentAreaPresenter) {
        presenter = p
    }

    fun setupScrollListener(listener: RecyclerView.OnScrollListener?){
        // A null listener is ignored, not added.
        if (listener == null) return
        (findCachedView(R.id.recycler) as CustomRecyclerView).addOnScrollListener(listener)
    }

    fun scrollRecyclerToTop(){
        (findCachedView(R.id.recycler) as CustomRecyclerView).scrollToPosition(0)
    }

    /**
     * This removes every scroll listener, including the endless one added by setupRecycler, so
     * paging stops until a listener is added again.
     */
    fun clearRecycler(){
        ((findCachedView(R.id.recycler) as CustomRecyclerView).clearOnScrollListeners())
    }

    fun setupRecycler(layoutManager: LinearLayoutManager, listener: EndlessRecyclerViewScrollListener, searchResultsAdapter: RecyclerView.Adapter<*>, pagingManger: PagingManager<SearchResult>) {
        (findCachedView(R.id.recycler) as CustomRecyclerView).apply {
            this.layoutManager = layoutManager
            itemAnimator = DefaultItemAnimator()
            adapter = searchResultsAdapter
            // The listener is added on top of any already present, so calling setupRecycler twice
            // without clearRecycler leaves two endless listeners.
            addOnScrollListener(listener)
            setPagingManager(pagingManger)
        }
    }

    fun setResultsVisible(hasResults:Boolean){
        // Only one of the list and the no-results text is visible at a time; the no-results text
        // is set again on every switch.
        if(hasResults){
            (findCachedView(R.id.recycler) as ViewGroup).visibility = View.VISIBLE
            (findCachedView(R.id.no_results)  as TextView).visibility = View.GONE
        }else{
            (findCachedView(R.id.recycler) as ViewGroup).visibility = View.GONE
            (findCachedView(R.id.no_results)  as TextView).apply {
                visibility = View.VISIBLE
                text = activity.getString(R.string.content_no_results)
            }
        }
    }

    fun setSideMenuItems(sideMenuItems: List<SideMenuItem>) {
        if(sideMenuItems.isEmpty()){
            (findCachedView(R.id.drawer_layout) as DrawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,Gravity.END)
            // The side menu item is null before the options menu is built; its visibility is then unchanged.
            activity.actionMenuItem?.isVisible = false
            // The early return leaves menuAdapter and the menu list's adapter as they were.
            return
        }

        activity.actionMenuItem?.isVisible = true
        activity.actionMenuItem?.isVisible =true
        (findCachedView(R.id.drawer_layout) as DrawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED,Gravity.END)
        // Each non-empty list builds a new adapter, which replaces the old one both in the side
        // menu and in the drawer-close callback.
        menuAdapter = MenuAdapter(sideMenuItems, activity)
        (findCachedView(R.id.menu_side) as RecyclerView).adapter = menuAdapter
    }

    override fun applyConfiguration(cfg: Configuration) {
        // The grid padding is worked out again from cfg every time a configuration is applied.
        ViewHelper.applyGridPadding(resources, findCachedView(R.id.recycler) as CustomRecyclerView, cfg)
    }

    // Caches views looked up by id.
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * The map is created on first use. A found view is stored and returned directly on later
     * calls; if findViewById gives null, that null is stored, but get then returns null again, so
     * the next call repeats the lookup.
     */
    fun findCachedView(i:Int): View? {
        if(viewCache == null){
            viewCache = HashMap()
        }
        var result = viewCache?.get(i)
        if(result == null){
            result = findViewById<View>(i)
            viewCache?.put(i,result)
        }
        return result
    }

}
