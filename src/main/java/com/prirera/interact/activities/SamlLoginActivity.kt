/*
 * Hosts a SAML login for the id carried in the SamlId extra. onCreate validates that id and
 * attaches this activity to the ISamlProvider service. Then setUpView creates the view and
 * presenter, and setUpToolbar reads that presenter, so the two setup calls must keep this order.
 * Back presses, from the device or the toolbar navigation icon, go to the presenter.
 */
package com.prirera.interact.activities

import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.ISamlProvider
import com.prirera.interact.login.BaseLoginActivity
import com.prirera.interact.login.samllogin.SamlLoginPresenter
import com.prirera.interact.login.samllogin.SamlLoginViewImpl

class SamlLoginActivity : BaseLoginActivity() {
  companion object {
    const val SAML_ID_KEY = "SamlId"
  }

  // region Fields
  private lateinit var presenter: SamlLoginPresenter
  /**
   * Empty only until onCreate, which never leaves it empty because a null or empty extra throws.
   */
  private var samlId = ""
  // endregion

  // region States
  override fun resetLogin() {
  }
  // endregion

  // region Lifecycle
  override fun onBackPressed() {
    // Does not call super, so the default back handling never runs; the presenter decides what
    // back does.
    presenter.onBackPressed()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.fragment_empty_root)

    // A missing or empty extra crashes the activity with a kotlin Error instead of falling back,
    // and catch blocks for Exception do not catch it.
    val intId = intent.getStringExtra(SAML_ID_KEY) ?:
      throw Error("intent SAML_ID was null in onCreate")

    samlId = intId

    if (samlId.isEmpty()) {
      throw Error("Developer error: Shouldn't get here without a Saml ID")
    }

    ServiceLocator.Instance.require(ISamlProvider::class.java).attachActivity(this)
    setUpView()
    setUpToolbar()
  }
  // endregion

  // region Setup
  private fun setUpToolbar() {
    val toolbar = findViewById<Toolbar>(R.id.toolbar)
    toolbar.title = presenter.getDisplayName()
    setSupportActionBar(toolbar)
    toolbar.setNavigationOnClickListener { onBackPressed() }

    // During an auto-login replay no Up arrow is shown; otherwise the Up arrow and the home icon
    // are both enabled.
    if (presenter.isAutoLoginReplay) {
      supportActionBar?.setDisplayHomeAsUpEnabled(false)
    } else {
      supportActionBar?.setDisplayHomeAsUpEnabled(true)
      supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    // Runs last, once the title and action bar are configured.
    presenter.refreshView()
  }

  private fun setUpView() {
    val samlView = SamlLoginViewImpl(this, null)
    setMvpView(samlView)
    findViewById<LinearLayout>(R.id.root_container).addView(
      samlView, ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT)
    )

    // The presenter gets the already validated samlId, so setUpView must stay after the checks in
    // onCreate.
    presenter = SamlLoginPresenter(this, samlId)

    presenter.attachView(samlView)
    samlView.setPresenter(presenter)
  }
  // endregion
}
