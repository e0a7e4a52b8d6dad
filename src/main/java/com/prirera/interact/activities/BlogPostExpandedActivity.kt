/*
 * Shows one blog post under a toolbar, with a drawer on each side; the right one holds the
 * menu_more panel, driven by a MorePresenter. onCreate inflates the layout and wires the more
 * panel. It then adds the post view, attaches the post presenter and starts loading the post, and
 * finally registers with the Otto bus. Back presses and bus events close the drawers, and the
 * toolbar's more action opens the right drawer. onCreateOptionsMenu calls
 * blogPostExpandedPresenter, so it relies on onCreate having already assigned that presenter.
 */
package com.prirera.interact.activities

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout

import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.blogs.BlogPostExpandedPresenter
import com.prirera.interact.blogs.BlogPostExpandedViewImpl
import com.prirera.interact.events.MenuItemSelectedEvent
import com.prirera.interact.events.MoreItemSelectedEvent
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.interfaces.ISharedPreferencesService
import com.prirera.interact.more.MorePresenter
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

import kotlinx.android.synthetic.main.activity_empty_with_toolbar_and_right_more_tab.*

class BlogPostExpandedActivity : BaseMVPActivity(), IBlogPostExpandedActivity {
    // Both menu items stay null until onCreateOptionsMenu runs, so the update helpers use safe
    // calls and do nothing before then.
    private var moreMenuItem: MenuItem? = null
    private var appIconMenuItem: MenuItem? = null
    // Both lateinit fields are assigned only in setupPresenterAndView, and reading either one
    // earlier throws.
    private lateinit var blogPostExpandedPresenter: BlogPostExpandedPresenter
    private lateinit var blogPostExpandedViewImpl: BlogPostExpandedViewImpl

    // Resolved when the activity object is constructed, so ISharedPreferencesService must already
    // be registered with ServiceLocator by then.
    private val preferences: ISharedPreferencesService = ServiceLocator.Instance.require(ISharedPreferencesService::class.java)

    companion object {}

    override fun onBackPressed() {
        // The right drawer is checked first, then the left, so one press closes one drawer; the
        // default back behaviour runs only when neither is open.
        when {
            drawer_layout.isDrawerOpen(GravityCompat.END) -> {
                drawer_layout.closeDrawer(GravityCompat.END)
            }
            drawer_layout.isDrawerOpen(GravityCompat.START) -> {
                drawer_layout.closeDrawer(GravityCompat.START)
            }
            else -> {
                super.onBackPressed()
            }
        }
    }

    // Shared by both bus handlers, so any selection made inside a drawer dismisses both sides.
    private fun closeDrawers() {
        drawer_layout.closeDrawer(GravityCompat.END)
        drawer_layout.closeDrawer(GravityCompat.START)
    }

    private fun setupDrawerListener() {
        drawer_layout.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerClosed(view: View) {
                super.onDrawerClosed(view)

                // Runs when either drawer closes, so the more panel reopens scrolled to the top.
                menu_more.scrollProfileToTop()
            }
        })
    }

    private fun setupPresenterAndView() {
        blogPostExpandedViewImpl = BlogPostExpandedViewImpl(this, null)
        root_container.addView(blogPostExpandedViewImpl)

        blogPostExpandedPresenter = BlogPostExpandedPresenter(this)
        blogPostExpandedPresenter.attachView(blogPostExpandedViewImpl)
        blogPostExpandedPresenter.loadBlogPost()
    }

    private fun setupMorePresenter() {
        val presenter = MorePresenter(this)
        menu_more.setPresenter(presenter)
        presenter.attachView(menu_more)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_empty_with_toolbar_and_right_more_tab)
        setupToolbarTitle(toolbar, R.string.blog_post)
        setSupportActionBar(toolbar)
        setupMorePresenter()
        setupPresenterAndView()

        setupDrawerListener()

        // The drawer-closing @Subscribe handlers below receive events from onCreate to onDestroy.
        ServiceLocator.Instance.require(Bus::class.java).register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        ServiceLocator.Instance.require(Bus::class.java).unregister(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.appbar, menu)

        moreMenuItem = menu.findItem(R.id.menu_action_more)
        // Both items are updated right after inflation, so they appear as soon as the menu exists.
        updateMoreIcon()

        appIconMenuItem = menu.findItem(R.id.menu_app_icon_item)
        updateAppLogo()

        return true
    }

    private fun updateAppLogo() {
        // With no stored app_logo, the item keeps whatever visibility the appbar menu resource
        // gives it.
        if (preferences.get("app_logo") != null) {
            appIconMenuItem?.isVisible = true
            ImageHelper.loadIntoView(
                    appIconMenuItem?.actionView as ImageView?,
                    preferences.get("app_logo")
            )
        }
    }

    private fun updateMoreIcon() {
        // The more item is always made visible; the post presenter loads the user icon into its
        // ImageView action view, and the load is skipped if the action view is not an ImageView.
        moreMenuItem?.isVisible = true
        (moreMenuItem?.actionView as ImageView?)?.let {
            blogPostExpandedPresenter.loadUserMenuIcon(it)
        }
    }

    // The gravity goes straight to the DrawerLayout; for example, GravityCompat.END opens the more
    // panel.
    override fun openDrawer(drawerGravity: Int) {
        drawer_layout.openDrawer(drawerGravity)
    }

    // The event contents are ignored; only its arrival matters.
    @Subscribe
    fun onMoreItemSelected(evt: MoreItemSelectedEvent) {
        closeDrawers()
    }

    @Subscribe
    fun onMenuItemSelected(evt: MenuItemSelectedEvent) {
        closeDrawers()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_action_more -> {
                // Returning true marks the more action as handled, and any other id falls through
                // to the base class.
                openDrawer(GravityCompat.END)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
