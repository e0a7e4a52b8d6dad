/*
 * Screen that shows the app-links view below a toolbar titled with the my-links string and a logo
 * read from shared preferences. onCreate inflates the toolbar layout and sets it up through
 * BaseMVPActivity, then initViews adds an AppLinksViewImpl to the root container and links it to
 * an AppLinksPresenter in both directions. The view gets the current configuration at start and
 * again on every configuration change.
 */
package com.prirera.interact.activities

import android.content.res.Configuration
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.applinks.AppLinksPresenter
import com.prirera.interact.applinks.AppLinksViewImpl
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.interfaces.ISharedPreferencesService

class AppLinksActivity : BaseMVPActivity() {

  private lateinit var viewImpl: AppLinksViewImpl
  private lateinit var presenter: AppLinksPresenter
  /**
   * Resolved when the activity is constructed, so ServiceLocator.init must already have run with
   * an ISharedPreferencesService registered, or construction throws.
   */
  private val sharedPreferences: ISharedPreferencesService =
    ServiceLocator.Instance.require(ISharedPreferencesService::class.java)

  private fun initViews() {
    viewImpl = AppLinksViewImpl(this)
    findViewById<LinearLayout>(R.id.root_container).addView(viewImpl,
        ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT))

    presenter = AppLinksPresenter(this)
    viewImpl.presenter = presenter
    presenter.attachView(viewImpl)
    viewImpl.applyConfiguration(this.applicationContext.resources.configuration)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    // Depends on viewImpl having been set by initViews during onCreate.
    viewImpl.applyConfiguration(newConfig)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_empty_with_toolbar)
    val toolbar = findViewById<Toolbar>(R.id.toolbar)
    setupToolbarTitle(toolbar, R.string.profile_panel_my_links)
    ImageHelper.loadIntoView(findViewById(R.id.toolbar_logo), sharedPreferences.get("app_logo"))

    initViews()
  }
}
