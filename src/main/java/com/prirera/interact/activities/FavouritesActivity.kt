/*
 * Hosts the favourites screen: a FavouritesViewImpl inside the root container of a toolbar layout,
 * driven by a FavouritesPresenter. setUpFavourites builds the view, links the presenter and the
 * view in both directions, then calls setupView and applies the current configuration. Later
 * configuration changes are forwarded to the view. This activity reads no intent extras and does
 * not register on the Bus.
 */
package com.prirera.interact.activities

import android.content.res.Configuration
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.favourites.presenter.FavouritesPresenter
import com.prirera.interact.favourites.viewimpls.FavouritesViewImpl
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.interfaces.ISharedPreferencesService

class FavouritesActivity : com.prirera.interact.activities.BaseMVPActivity() {

    private val preferences =
            ServiceLocator.Instance.require(ISharedPreferencesService::class.java)

    private lateinit var presenter: FavouritesPresenter
    private lateinit var favouritesView: FavouritesViewImpl

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This layout has no separate app-logo view, so the logo is loaded into toolbar_logo
        // below.
        setContentView(R.layout.activity_empty_with_toolbar)

        setUpFavourites()
        setupToolbarTitle(findViewById(R.id.toolbar), R.string.pages_favourites_title)
        val appLogoPath = preferences.get("app_logo")
        ImageHelper.loadIntoView(findViewById<ImageView>(R.id.toolbar_logo), appLogoPath)
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // favouritesView is always set by now, because setUpFavourites runs unconditionally in
        // onCreate and has no early exit.
        favouritesView.applyConfiguration(newConfig)
    }

    private fun setUpFavourites() {
        favouritesView = FavouritesViewImpl(this, null)
        findViewById<LinearLayout>(R.id.root_container).addView(favouritesView)
        presenter = FavouritesPresenter(this)
        // The view receives the presenter before the presenter attaches the view, and setupView is
        // called only once both links exist.
        favouritesView.setPresenter(presenter)
        presenter.attachView(favouritesView)
        presenter.setupView()
        favouritesView.applyConfiguration(applicationContext.resources.configuration)
    }

}
