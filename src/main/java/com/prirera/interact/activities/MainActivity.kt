/*
 * Runs the app's main tabbed screen. onCreate inflates an empty root layout, registers on the Otto
 * bus and calls setupViews, which builds MainViewImpl, MainPresenter and the "more" menu
 * presenter, then wires up the toolbar and the drawers. The companion maps tab indexes 0–4 to
 * title strings and bottom action ids, and back again. As the search host it keeps at most one
 * ISearchViewListener and passes queries to it. The presenter is created in onCreate and is used
 * by later lifecycle callbacks, and the bus registration is undone in onDestroy.
 */
package com.prirera.interact.activities

import android.app.SearchManager
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.events.MenuItemSelectedEvent
import com.prirera.interact.events.MoreItemSelectedEvent
import com.prirera.interact.fragments.BackStackFragment
import com.prirera.interact.helpers.KeyboardHelper
import com.prirera.interact.helpers.PermissionsHelper
import com.prirera.interact.helpers.PopupHelper
import com.prirera.interact.helpers.TimelineAttachmentsHelper
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.main.MainPresenter
import com.prirera.interact.main.MainViewImpl
import com.prirera.interact.main.interfaces.ISearchViewListener
import com.prirera.interact.models.TimelineFile
import com.prirera.interact.more.MorePresenter
import com.prirera.interact.more.MoreViewImpl
import com.prirera.interact.search.ISearchFragmentHost
import com.prirera.interact.topMenu.TopMenuView
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

/**
 * IMainActivity supplies the view actions the presenter calls (drawers, visibility, toolbar), and
 * ISearchFragmentHost supplies the search-host actions.
 */
class MainActivity : BaseMVPActivity(), IMainActivity, ISearchFragmentHost {
    private val logTag = "MainActivity"
    private lateinit var presenter: MainPresenter
    private lateinit var view: MainViewImpl
    /**
     * A single slot: addListener overwrites whatever listener was stored before.
     */
    private var searchViewListener: ISearchViewListener? = null

    companion object {
        /**
         * Accepts only indexes 0..4; any other index throws Error, not Exception, so a catch (e:
         * Exception) will not stop it.
         */
        fun getTabTitleForIndex(index: Int): Int {
            return when (index) {
                0 -> R.string.tab_title_home
                1 -> R.string.tab_title_timeline
                2 -> R.string.tab_title_people
                3 -> R.string.tab_title_notifications
                4 -> R.string.tab_title_search
                else -> throw Error("DEV ERROR: Unexpected index: $index")
            }
        }

        /**
         * Uses the same index order as getTabTitleForIndex, and getTabIndexForAction is its
         * inverse: getActionIdForTab(2) gives R.id.action_address_book, which maps back to 2. All
         * three tables must change together when a tab is added.
         */
        fun getActionIdForTab(index: Int): Int {
            return when (index) {
                0 -> R.id.action_home
                1 -> R.id.action_timeline
                2 -> R.id.action_address_book
                3 -> R.id.action_notifications
                4 -> R.id.action_search
                else -> throw Error("DEV ERROR: Unexpected index: $index")
            }
        }

        /**
         * Throws Error for any item id that is not one of the five tab actions.
         */
        fun getTabIndexForAction(itemId: Int): Int {
            return when (itemId) {
                R.id.action_home -> 0
                R.id.action_timeline -> 1
                R.id.action_address_book -> 2
                R.id.action_notifications -> 3
                R.id.action_search -> 4
                else -> throw Error("DEV ERROR: Unexpected itemId: $itemId")
            }
        }
    }

    /**
     * The order of steps matters. `view` must be set before setupMorePresenter searches inside it,
     * and the presenter must exist before handleStartReason may call it.
     */
    private fun setupViews() {
        // Setup view
        view = MainViewImpl(
            this,
            null,
            supportFragmentManager
        )

        // Looks up R.id.menu_more through `view`, so it has to run after the assignment above or
        // the lateinit access throws.
        setupMorePresenter()

        // Setup view children
        val container = findViewById<LinearLayout>(R.id.root_container)
        // Once the view is added, it is part of the activity hierarchy, so the activity-level
        // findViewById calls below can reach views inside it.
        container.addView(
            view,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )

        // Setup presenter
        presenter = MainPresenter(this)
        // The link goes both ways: the view holds the presenter, and the presenter holds the view.
        view.setPresenter(presenter)
        presenter.attachView(view)

        handleStartReason()

        // Setup toolbar
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The initial title is the Home tab's title (index 0).
        title = resources.getString(getTabTitleForIndex(0))

        // Reset the menus whenever a drawer is closed
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)

                // Both views are looked up again on each close rather than cached.
                findViewById<TopMenuView>(R.id.top_menu).resetAdapter()

                findViewById<MoreViewImpl>(R.id.menu_more).scrollProfileToTop()
            }
        })
    }

    private fun setupMorePresenter() {
        val morePresenter = MorePresenter(this)
        // Both lookups find the same MoreViewImpl, which gets this presenter and is then attached
        // to it.
        view.findViewById<MoreViewImpl>(R.id.menu_more).setPresenter(morePresenter)
        morePresenter.attachView(view.findViewById<MoreViewImpl>(R.id.menu_more))
    }

    /**
     * Reads the current `intent`. Only "NotificationClicked" is acted on here; other reasons are
     * handled in onNewIntent.
     */
    private fun handleStartReason() {
        // Handle start reason
        val startReason = intent?.getStringExtra("StartReason")
        if (startReason == "NotificationClicked") {
            presenter.requestTimelineTab()
        }
    }

    private fun closeDrawers() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout.closeDrawer(GravityCompat.END)
        drawerLayout.closeDrawer(GravityCompat.START)
    }

    // region MainActivity Host Actions

    override fun addListener(listener: ISearchViewListener) {
        // The previous listener, if any, stops getting query callbacks.
        this.searchViewListener = listener
    }

    override fun removeListener(listener: ISearchViewListener) {
        // Clears the slot only when the caller is the stored listener, so a stale listener
        // removing itself cannot detach a newer one.
        if (listener == this.searchViewListener) {
            this.searchViewListener = null
        }
    }

    override fun setQuery(query: String, submit: Boolean) {
        // The search view text is always updated. The listener is told only if one is registered,
        // along with whether this was a submit.
        this.view.setSearchViewQuery(query)
        this.searchViewListener?.onSearchQueryChanged(query, submit)
    }

    override fun isSearchActive(): Boolean {
        return this.view.isSearchKeyboardVisible()
    }

    // endregion

    // region MainActivity View Actions

    override fun openDrawer(gravity: Int) {
        findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(gravity)
    }

    override fun setContentVisibility(visibility: Int) {
        val container = findViewById<LinearLayout>(R.id.root_container)

        container.visibility = visibility
    }

    override fun setLoading(loading: Boolean) {
        if (loading) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
        } else {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
        }
    }

    override fun setToolbarTitle(s: String?) {
        supportActionBar?.setTitle(s)
    }

    override fun setElevation(elevation: Float) {
        supportActionBar?.setElevation(elevation)
    }

    override fun getElevation(): Float {
        // Returns 0f when there is no action bar.
        return supportActionBar?.elevation ?: 0f
    }

    // endregion

    // region Activity Overrides

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.appbar, menu)

        // Setup Search
        this.view.setupMenu(menu)

        // Returning true makes the inflated menu show.
        return true
    }

    /**
     * "more" opens the end drawer. The home/navigation button hides the keyboard and then opens
     * the start drawer. The search item is consumed with no action here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_action_search -> {
                true
            }
            R.id.menu_action_more -> {
                openDrawer(GravityCompat.END)
                true
            }
            android.R.id.home -> {
                KeyboardHelper.hideKeyboard(findViewById<View>(android.R.id.content))
                openDrawer(GravityCompat.START)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // 101 is the request code for the attachment-download permission. The pending file is
        // cleared before it is opened, so a repeated result will not open it twice.
        if (requestCode == 101) {
            if (PermissionsHelper.allGranted(grantResults)) {
                // Permission granted, now open the pending attachment
                val blobInfo: TimelineFile? = TimelineAttachmentsHelper.pendingFile
                if (blobInfo != null) {
                    TimelineAttachmentsHelper.pendingFile = null
                    val resultReceiver =
                        TimelineAttachmentsHelper.DownloadResultReceiver(this)
                    TimelineAttachmentsHelper.openAttachment(
                        this, blobInfo, resultReceiver
                    )
                }
            } else if (!this.isFinishing) {
                // The rationale is shown only when the activity is not finishing.
                val rationale =
                    resources.getString(R.string.allow_permissions_for_file_download)
                PopupHelper.showMessage(this, rationale)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must come before setupViews, which looks up R.id.root_container in this layout.
        setContentView(R.layout.fragment_empty_root)

        // Subscribe to bus events
        ServiceLocator.Instance.require(Bus::class.java).register(this)

        // The bus is already registered at this point, so @Subscribe handlers can fire once setup
        // has run.
        setupViews()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that handleStartReason, which reads `intent`, sees this
        // intent and not the launch one.
        setIntent(intent)

        // Handle the start reason of the new intent
        handleStartReason()

        // A search intent sends its query to searchPeople. A missing query is thrown and caught
        // locally, then logged as a warning. If the presenter has no view, nothing happens.
        if (Intent.ACTION_SEARCH == intent.action) {
            try {
                val query = intent.getStringExtra(SearchManager.QUERY)
                if (query == null) {
                    throw IllegalArgumentException("IntentStringExtra[SearchManager.QUERY] was null")
                }
                presenter.view?.searchPeople(query)
            } catch (ex: IllegalArgumentException) {
                // Non fatal, invalid intent
                if (null != ex.message) Log.w(logTag, ex.message!!)
            }
        } else {
            val startReason = intent.getStringExtra("StartReason")
            // With no start reason, a logged-out user has the auth token cleared and the activity
            // recreated. "AuthLogin" shows the content and "AuthLogout" hides it; other reasons
            // are ignored here.
            if (startReason == null) {
                if (!ServiceLocator.Instance.require(IAuthenticationService::class.java).isLoggedIn) {
                    ServiceLocator.Instance.require(IAuthenticationService::class.java).clearAuthToken()
                    recreate()
                }
            } else {
                when (startReason) {
                    "AuthLogin" -> setContentVisibility(View.VISIBLE)
                    "AuthLogout" -> setContentVisibility(View.INVISIBLE)
                }
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)

        // -1 means no tab was saved. This runs after onCreate, so the presenter exists.
        val activeTab = savedInstanceState.getInt("ActiveTab", -1)
        if (-1 != activeTab) {
            presenter.showTab(activeTab)
        }
    }

    override fun onStart() {
        super.onStart()
        // Refreshes every time the activity becomes visible.
        presenter.refresh()
    }

    override fun onStop() {
        super.onStop()
        // Going into the background resets the presenter to its default tab.
        presenter.ensureDefaultTab()
    }

    override fun onBackPressed() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        // Back closes the end drawer first, then the start drawer, then gives fragments a chance
        // to handle it. Only if none handle it is the task moved to the background instead of the
        // activity finishing.
        if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawer(GravityCompat.END)
        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            if (!BackStackFragment.dispatchBackPress(supportFragmentManager)) {
                moveTaskToBack(true)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the presenter's events, then this activity's bus subscription, matching the
        // register in onCreate.
        presenter.unregisterEvents()

        // Unsubscribe from bus events
        ServiceLocator.Instance.require(Bus::class.java).unregister(this)
    }

    override fun onResume() {
        super.onResume()

        presenter.trackCurrentUser()
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        // Clearing after super removes everything super saved, so the bundle holds only
        // "ActiveTab".
        bundle.clear()
        bundle.putInt("ActiveTab", presenter.getCurrentPage())
    }

    // endregion

    // region Event Subscriptions

    @Subscribe
    fun onMenuItemSelected(evt: MenuItemSelectedEvent) {
        // Both bus events close both drawers, so picking any menu or "more" item dismisses the
        // drawer it came from.
        this.closeDrawers()
    }

    @Subscribe
    fun onMoreItemSelected(evt: MoreItemSelectedEvent) {
        this.closeDrawers()
    }

    // endregion
}
