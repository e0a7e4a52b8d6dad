/*
 * Shows one person's profile in the shared empty-with-toolbar layout. onCreate inflates the
 * layout, then setUpPersonProfile builds the profile view, adds it to root_container, links it
 * with a presenter and asks for the person. Only after that are the toolbar title and the logo
 * from shared preferences applied.
 */
package com.prirera.interact.activities

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.interfaces.ISharedPreferencesService
import com.prirera.interact.personprofile.presenter.PersonProfilePresenter
import com.prirera.interact.personprofile.viewimpls.PersonProfileViewImpl

class PersonProfileActivity : BaseMVPActivity() {
  // region Fields
  companion object {
    /**
     * Intent extra key carrying the person id as an Int; PersonProfileAllBlogsListingActivity
     * reads the same key.
     */
    const val PERSON_ID_KEY = "person_id"
  }

  private val sharedPreferences =
    ServiceLocator.Instance.require(ISharedPreferencesService::class.java)
  private lateinit var presenter: PersonProfilePresenter
  // endregion

  // region Lifecycle
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_empty_with_toolbar)
    setUpPersonProfile()

    findViewById<Toolbar>(R.id.toolbar).let {
      setupToolbarTitle(it, R.string.person_title)
    }

    val appLogo = sharedPreferences.get("app_logo")
    ImageHelper.loadIntoView(findViewById<ImageView>(R.id.toolbar_logo), appLogo)
  }
  // endregion

  // region Setup
  private fun setUpPersonProfile() {
    // A missing extra yields 0, which is still sent to loadPerson as the string "0".
    val personId = intent.getIntExtra(PERSON_ID_KEY, 0)
    val personView = PersonProfileViewImpl(this, null, supportFragmentManager)
    findViewById<LinearLayout>(R.id.root_container).addView(personView)

    // The presenter is attached to the view, and the view given the presenter, before loadPerson
    // is called.
    presenter = PersonProfilePresenter(this)
    presenter.attachView(personView)
    personView.setPresenter(presenter)
    presenter.loadPerson(personId.toString())
  }
  // endregion
}
