/*
 * Lists who liked one timeline item, which arrives as JSON in the item extra. initialize finishes
 * early on a blank extra. Otherwise it sets up the toolbar, parses the item and adds the list
 * view. It then creates the presenter, which is initialized, given the item and attached to the
 * view. The logo is still loaded in onCreate even when initialize has finished the activity.
 */
package com.prirera.interact.activities

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.helpers.AssetsHelper
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.interfaces.ISharedPreferencesService
import com.prirera.interact.models.TimelineItem
import com.prirera.interact.timeline.peopleWhoLike.PeopleWhoLikePresenter
import com.prirera.interact.timeline.peopleWhoLike.PeopleWhoLikeViewImpl

class TimelinePeopleWhoLikeActivity : BaseMVPActivity() {
  // region Fields
  companion object {
    /**
     * Private, so whoever builds the intent must use the same literal key.
     */
    private const val ITEM_KEY = "item"
  }

  private val sharedPreferences =
    ServiceLocator.Instance.require(ISharedPreferencesService::class.java)
  private lateinit var presenter: PeopleWhoLikePresenter
  private lateinit var viewImpl: PeopleWhoLikeViewImpl
  /**
   * Set only by loadItem, which must run before setUpPresenter reads it.
   */
  private lateinit var item: TimelineItem
  // endregion

  // region Lifecycle
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_empty_with_toolbar)
    initialize()
    val appLogo = sharedPreferences.get("app_logo")
    ImageHelper.loadIntoView(findViewById<ImageView>(R.id.toolbar_logo), appLogo)
  }

  /**
   * Releases the presenter after the base class teardown. The presenter is only assigned in
   * initialize, which returns early (and finishes) when the item extra is missing.
   */
  override fun onDestroy() {
    super.onDestroy()
    // Without this guard, reading the uninitialized lateinit presenter after an early finish would
    // throw.
    if (::presenter.isInitialized) presenter.release()
  }
  // endregion

  // region Setup
  private fun initialize() {
    val extra = intent.getStringExtra(ITEM_KEY)

    // On a blank extra, finish() is called and initialize returns before any lateinit field is
    // assigned.
    if (StringHelper.isBlank(extra)) {
      finish()
      return
    }

    findViewById<Toolbar>(R.id.toolbar).let {
      setupToolbarTitle(it, R.string.liked_by_title)
    }
    // A second lookup of the same toolbar; its navigation icon routes to onBackPressed.
    findViewById<Toolbar>(R.id.toolbar).let {
      it.setNavigationOnClickListener { onBackPressed() }
    }
    loadItem(extra)
    setUpView()
    setUpPresenter()
  }

  private fun loadItem(json: String?) {
    // The !! turns a null result from fromJson into a NullPointerException, which stops onCreate.
    item = AssetsHelper.fromJson(json, TimelineItem::class.java)!!
  }

  private fun setUpView() {
    viewImpl = PeopleWhoLikeViewImpl(this, null)
    val rootView = findViewById<LinearLayout>(R.id.root_container)
    rootView.addView(
      viewImpl, ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT)
    )
  }

  private fun setUpPresenter() {
    // The order is initialize, then setItem, then attachView, so the item is already set when the
    // view is attached.
    presenter = PeopleWhoLikePresenter()
    presenter.initialize()
    presenter.setItem(item)
    presenter.attachView(viewImpl)
  }
  // endregion
}
