/*
 * Shows a content section: the activity builds a ContentAreaViewImpl and presenter from the
 * intent's SectionId and Title and offers a right-side drawer opened from the options menu. The
 * presenter is registered between onStart and onStop and selects the section on every resume. The
 * activity itself is on the event bus from onCreate until onDestroy.
 */
package com.prirera.interact.activities

import android.content.res.Configuration
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.content.area.ContentAreaPresenter
import com.prirera.interact.content.area.view.ContentAreaViewImpl
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.interfaces.ISharedPreferencesService
import com.squareup.otto.Bus

class ContentAreaActivity : BaseMVPActivity() {
	// Properties

	lateinit var presenter: ContentAreaPresenter
	/**
	 * Assigned in setupContent during onCreate; onConfigurationChanged, onBackPressed and
	 * onDestroy all assume it is set.
	 */
	lateinit var view: ContentAreaViewImpl
	private val prefsService = ServiceLocator.Instance.require(ISharedPreferencesService::class.java)

	/**
	 * Stays -1 when the intent has no SectionId; that value is still passed to selectMenu on each
	 * resume.
	 */
	private var sectionId: Int = -1

	/**
	 * Filled in only once the options menu is created, so it stays null until then.
	 */
	var actionMenuItem: MenuItem?= null
		private set

	var appIconItem: MenuItem?= null
		private set

	// Lifecycle

	override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

		// Set view
		setupContent()

	    ServiceLocator.Instance.require(Bus::class.java).register(this)
    }

	override fun onDestroy() {
		super.onDestroy()

		ServiceLocator.Instance.require(Bus::class.java).unregister(this)
		// Runs after unregistering from the bus.
		view.clearRecycler()
	}

	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)

		view.applyConfiguration(newConfig)
	}

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.activity_content_area, menu)

		// Store menu refs
	    actionMenuItem = menu?.findItem(R.id.action_menu)
	    // Either item is null when the menu is null or lacks that id, and the logo view then
	    // resolves to null too.
	    appIconItem = menu?.findItem(R.id.menu_app_icon_item)

	    loadAppLogo()

        return super.onCreateOptionsMenu(menu)
    }

	/**
	 * An open END drawer swallows the first back press. Only a second press, with the drawer
	 * closed, leaves the screen.
	 */
	override fun onBackPressed() {
		if(view.isDrawerOpen(GravityCompat.END)){
			view.closeDrawer(GravityCompat.END)
		} else {
			super.onBackPressed()
		}
	}

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
	    when (item.itemId) {
		    android.R.id.home -> {
				// The home button goes through onBackPressed, so it also closes the drawer first.
				onBackPressed()
		    }

		    R.id.action_menu -> {
			    view.openDrawer(GravityCompat.END)
		    }
	    }

        return super.onOptionsItemSelected(item)
    }

	override fun onStart() {
		super.onStart()
		presenter.register()
	}

	override fun onResume() {
		super.onResume()

		presenter.selectMenu(sectionId);
	}

	override fun onStop() {
		super.onStop()
		presenter.unregister()
	}

	// Behaviors

	private fun setupContent(){
		// Get props
		sectionId = intent.getIntExtra("SectionId", -1)
		// The title serves as both the heading and the search bar's hint, and falls back to
		// R.string.content.
		val title = intent.getStringExtra("Title") ?: getString(R.string.content)

		// Setup view
		view = ContentAreaViewImpl(this)
		// The view is created and set as content before any toolbar lookup, because findViewById
		// searches that view.
		setContentView(view)

		// Setup toolbar
		val bar = findViewById<Toolbar>(R.id.toolbar)
		setupToolbar(bar, title)

		val rightBar = findViewById<Toolbar>(R.id.toolbar)
		setupToolbar(rightBar, title)

		// Setup presenter
		presenter = ContentAreaPresenter(this)
		// The view is attached and the search term set before initialize, and the configuration is
		// applied last from the application's resources.
		presenter.attachView(view)
		presenter.setSearchTerm(title)
		view.setPresenter(presenter)
		view.setContentsTitle(title)

		presenter.initialize()

		val config = applicationContext.resources.configuration
		view.applyConfiguration(config)
	}

	private fun loadAppLogo(){
		val appLogoMenuItemView = appIconItem?.actionView as ImageView?
		val imagePath = prefsService.get("app_logo")
		ImageHelper.loadIntoView(appLogoMenuItemView, imagePath)
	}
}
