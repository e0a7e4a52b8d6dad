/*
 * A LinearLayout inflates the main activity layout and serves as the IMainView that MainPresenter
 * drives. Bottom-navigation selections and pager page changes go to the presenter, which calls
 * back here to switch tabs, tint icons and reload or search tab fragments. Text typed in the
 * toolbar search view is forwarded to activity.setQuery, and the activity can push a query back
 * through setSearchViewQuery. setPresenter must run before setupPager, setupMenu or any navigation
 * event, because each of those reaches the lateinit presenter.
 */
package com.prirera.interact.main

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.MainActivity
import com.prirera.interact.activities.viewpager.MainPagerAdapter
import com.prirera.interact.fragments.HostFragment
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.KeyboardHelper
import com.prirera.interact.interfaces.ISharedPreferencesService
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.main.interfaces.IMainView

import kotlinx.android.synthetic.main.activity_main.*

@SuppressLint("ViewConstructor")
class MainViewImpl(
    val activity: MainActivity,
    attrs: AttributeSet?,
    private val fragmentManager: FragmentManager)
    : LinearLayout(activity, attrs), IMainView {

    // Set only by setPresenter; reading it earlier throws UninitializedPropertyAccessException.
    private lateinit var presenter: MainPresenter
    private var pagerAdapter: MainPagerAdapter? = null
    private var searchMenuItem: MenuItem? = null
    private var searchView: SearchView? = null
    private var moreMenuItem: MenuItem? = null
    private var appIconMenuItem: MenuItem? = null
    private var appIconView: ImageView? = null
    // Null when the tenant has no info or no colors; setSelectedTab then keeps whatever icon tint
    // is already set.
    private val accentColor: Int?

    init {
        // Read once at construction from the tenant service, so the value is fixed for this view's
        // lifetime.
        accentColor = ServiceLocator.Instance.require(ITenantInformationService::class.java).getTenantInfo()?.tenantColors?.accentColor
        LayoutInflater.from(activity).inflate(R.layout.activity_main, this)

        // Menu
        findViewById<BottomNavigationView>(R.id.bottom_navigation).setOnNavigationItemSelectedListener(object: BottomNavigationView.OnNavigationItemSelectedListener{
            override fun onNavigationItemSelected(item : MenuItem): Boolean {
                return presenter.onMenuItemSelected(item)
            }
        })
        // Clearing the tint list shows the icons in their own drawable colors until
        // setToolbarNavigationIconColor or setSelectedTab installs a state list.
        findViewById<BottomNavigationView>(R.id.bottom_navigation).itemIconTintList = null
    }

    fun setPresenter(presenter: MainPresenter) {
        this.presenter = presenter
    }


    // searchView must be assigned before the three search helpers run, since they act on it
    // through safe calls and silently do nothing if it is null; bindMoreMenu calls the presenter,
    // so setPresenter must come first.
    fun setupMenu(menu: Menu) {
        // Search
        searchMenuItem = menu.findItem(R.id.menu_action_search)
        searchView = searchMenuItem?.actionView as SearchView?
        setupExpandListener()
        configureSearchView()
        setupSearchListener()

        // More
        moreMenuItem = menu.findItem(R.id.menu_action_more)
        moreMenuItem?.isVisible = true
        bindMoreMenu()

        appIconMenuItem = menu.findItem(R.id.menu_app_icon_item)
        val appIconView = appIconMenuItem?.actionView as ImageView?
        appIconView?.let {
            this.appIconView = appIconView
            // Loads the logo stored under "app_logo"; setAppIcon can replace it later through the
            // stored appIconView.
            ImageHelper.loadIntoView(it, sharedPreferencesService.get("app_logo"))

            // With a single item in the top menu, the toolbar's navigation icon is removed.
            if(top_menu.hasSingleItem())
                toolbar.navigationIcon = null
        }
    }

    override fun resetBottomNavigation() {
        bottom_navigation.menu.clear()
        bottom_navigation.inflateMenu(R.menu.bottom_navbar)
    }

    // Clears the previous adapter's tabs before a new adapter replaces it. Swiping is off, so
    // pages change only through setCurrentItem calls such as the one in setSelectedTab.
    override fun setupPager() {
        pagerAdapter?.clearTabs()
        pagerAdapter = MainPagerAdapter(fragmentManager)
        viewpager.apply {
            setSwipingEnabled(false)
            // Keeps up to four pages on each side of the current one alive, so tab fragments are
            // not destroyed when switching.
            offscreenPageLimit = 4
            adapter = pagerAdapter
            addOnPageChangeListener(presenter)
        }
    }

    // Search

    private fun setupSearchListener() {
        searchView?.setOnQueryTextListener(object: SearchView.OnQueryTextListener{
            // Submit forwards the query with true and typing forwards it with false; returning
            // true marks both events as handled.
            override fun onQueryTextSubmit(query: String): Boolean {
                activity.setQuery(query, true)
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                activity.setQuery(newText, false)
                return true
            }

        })
    }

    /**
     * Keeps the search view expanded, hides the magnifier icon and aligns the view and its text to the view's start
     */
    private fun configureSearchView() {
        // isIconified = false expands the view now, and setIconifiedByDefault(false) keeps it from
        // collapsing back to an icon.
        searchView?.apply {
            isIconified = false
            setIconifiedByDefault(false)
            findViewById<ImageView>(R.id.search_mag_icon)?.apply {
                visibility = View.GONE
                setImageDrawable(null)
            }
            textAlignment = View.TEXT_ALIGNMENT_VIEW_START
            findViewById<TextView>(R.id.search_src_text)?.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        }
    }

    fun setSearchViewQuery(text: String) {
        // setQuery fires onQueryTextChange and so calls activity.setQuery; skipping equal
        // text keeps a query pushed back from the activity from re-entering that path.
        if (searchView!!.query.toString() != text) {
            // Requires that setupMenu has found the search item, since the non-null assertion
            // throws otherwise.
            searchView!!.setQuery(text, false)
        }
    }

    override fun searchPeople(query: String) {
        pagerAdapter?.searchPeople(query)
    }

    override fun reloadTab(tabIndex: Int) {
        // The cast throws if the tab's item is not a HostFragment; a null adapter yields null and
        // nothing is reloaded.
        val fragment = pagerAdapter?.getItem(tabIndex) as HostFragment?
        fragment?.notifyReload()
    }

    override fun switchTab(previousTab: Int, newTab: Int) {
        // The selected page is shown and the previous one hidden.
        pagerAdapter?.swapTabs(newTab, previousTab)
        // Collapsing fires onMenuItemActionCollapse, which removes the current tab's search fragment
        // before visibility is recomputed for the new position.
        searchMenuItem?.collapseActionView()
        // A null adapter, item or fragment falls back to false, which hides the search item.
        searchMenuItem?.isVisible = pagerAdapter?.getItem(newTab)?.currentFragment?.isSearchEnabled ?: false
    }

    // Returns false when no search view exists.
    fun isSearchKeyboardVisible(): Boolean {
        searchView?.apply {
            return KeyboardHelper.isKeyboardVisible(this)
        }

        return false
    }

    /**
     * Tab switched or back was pressed so we make sure we clean/update our search navigation
     */
    private fun setupExpandListener() {
        searchMenuItem?.setOnActionExpandListener(object: MenuItem.OnActionExpandListener {
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                // Uses the pager's current position, so the search fragment is removed from the
                // page on screen at collapse time.
                pagerAdapter?.removeSearchFragment(viewpager.currentItem)
                return true
            }

            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                // Only page 4 gets the broad search hint and has its search fragment shown when
                // search expands.
                if (presenter.getCurrentPage() == 4) {
                    // Other pages keep whatever hint was set before.
                    searchView!!.queryHint = resources.getString(R.string.search_everything)
                    pagerAdapter?.showSearchFragment(viewpager.currentItem)
                }
                return true
            }
        })
    }

    // App Icon

    override fun setAppIcon(appLogo: String?) {
        // Both the view and the logo must be non-null; a null logo leaves the previously loaded
        // image in place.
        appIconView?.let { view ->
            appLogo?.let {
                ImageHelper.loadIntoView(view, appLogo)
            }
        }
    }

    // More menu

    private fun bindMoreMenu() {
        (moreMenuItem?.actionView as ImageView?)?.let {
            // Loading of the profile picture into the action view is left to the presenter.
            presenter.loadProfilePicture(it)
        }
    }

    // Bottom navigation

    override fun setNotificationDotVisible(show: Boolean) {
        if (show) {
            // Only the icon drawable changes; the item itself stays in the menu.
            bottom_navigation.menu.findItem(R.id.action_notifications).setIcon(R.drawable.selector_tab_notification_dot)
        } else {
            bottom_navigation.menu.findItem(R.id.action_notifications).setIcon(R.drawable.ic_tab_notification)
        }
    }

    // A null color leaves both the toolbar icon and the bottom tint unchanged.
    override fun setToolbarNavigationIconColor(highlightColor: Int?) {
        highlightColor?.let {
            toolbar.navigationIcon?.setTint(highlightColor)
            // The first matching state set wins: items that are not checked get textGrey, and
            // checked items get the highlight color.
            val states = ColorStateList(
                    arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked)),
                    intArrayOf(ContextCompat.getColor(context, R.color.textGrey), it))
            bottom_navigation.itemIconTintList = states
        }
    }

    override fun setToolbarTextColor(color: Int) {
        toolbar.setTitleTextColor(color)
    }

    override fun setSelectedTab(tabIndex: Int) {
        val navigationItemID = MainActivity.getActionIdForTab(tabIndex)
        // Setting selectedItemId runs the item-selected listener, so
        // presenter.onMenuItemSelected is called from here too.
        bottom_navigation.selectedItemId = navigationItemID

        // Skips the change when the pager already shows the tab; false switches without a smooth
        // scroll.
        if (viewpager.currentItem != tabIndex)
            viewpager.setCurrentItem(tabIndex, false)

        // Installs the same grey/checked state list with the tenant accent, replacing any tint set
        // by setToolbarNavigationIconColor.
        accentColor?.also { accentColor ->
            val states = android.content.res.ColorStateList(
                    arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked)),
                    intArrayOf(ContextCompat.getColor(context, R.color.textGrey), accentColor))
            bottom_navigation.itemIconTintList = states
        }
    }

    override fun setTimelineTabVisibility(visible: Boolean) {
        if (!visible) {
            // Passing true does nothing here; resetBottomNavigation rebuilds the menu from its
            // resource.
            if (bottom_navigation.menu.findItem(R.id.action_timeline) != null)
                bottom_navigation.menu.removeItem(R.id.action_timeline)
        }
    }


    companion object {
        /**
         * Resolved once when the companion object is first used and shared by every instance.
         */
        private val sharedPreferencesService: ISharedPreferencesService =
            ServiceLocator.Instance.require(ISharedPreferencesService::class.java)
    }

}
