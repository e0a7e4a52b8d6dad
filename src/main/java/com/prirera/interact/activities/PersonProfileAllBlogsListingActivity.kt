/*
 * Lists all blog posts of one person. setUpBlogListing adds the listing view to root_container,
 * creates a presenter with a true flag, attaches it and starts loading the blogs for the person id
 * from the intent. After that, the toolbar becomes the support action bar and the logo is loaded.
 * The title is not set in onCreate; setToolbarTitle is public and sets it once the person's name
 * is known.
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
import com.prirera.interact.personprofile.blog.PersonBlogListingPagePresenter
import com.prirera.interact.personprofile.blog.PersonBlogListingPageViewImpl

class PersonProfileAllBlogsListingActivity : BaseMVPActivity() {
  private val sharedPreferences =
    ServiceLocator.Instance.require(ISharedPreferencesService::class.java)
  private lateinit var personalBlogListingPageViewImpl: PersonBlogListingPageViewImpl
  private lateinit var personalBlogListingPagePresenter: PersonBlogListingPagePresenter

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_empty_with_toolbar)
    setUpBlogListing()
    // The toolbar is installed only after the presenter has already started loading.
    setSupportActionBar(findViewById(R.id.toolbar))

    val appLogo = sharedPreferences.get("app_logo")
    ImageHelper.loadIntoView(findViewById<ImageView>(R.id.toolbar_logo), appLogo)
  }

  // region Setup
  private fun setUpBlogListing() {
    personalBlogListingPageViewImpl = PersonBlogListingPageViewImpl(this)
    val rootContainer = findViewById<LinearLayout>(R.id.root_container)
    rootContainer.addView(personalBlogListingPageViewImpl)

    // Same key as PersonProfileActivity, and an absent extra again gives 0. Here the id goes to
    // loadPersonBlogs as an Int, whereas the profile screen passes a String.
    val personId = intent.getIntExtra(PersonProfileActivity.PERSON_ID_KEY, 0)
    personalBlogListingPagePresenter = PersonBlogListingPagePresenter(this, true)
    personalBlogListingPagePresenter.attachView(personalBlogListingPageViewImpl)
    personalBlogListingPagePresenter.loadPersonBlogs(personId)
  }

  /**
   * No separator is inserted between the name and the personal_blog string, so any spacing must
   * come from the resource text.
   */
  fun setToolbarTitle(personName: String) {
    findViewById<Toolbar>(R.id.toolbar).let {
      setupToolbar(it, personName + getString(R.string.personal_blog))
    }
  }
  // endregion
}
