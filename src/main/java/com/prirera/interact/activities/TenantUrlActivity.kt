/*
 * Hosts the tenant URL view and its presenter. onCreate attaches this activity to the
 * ITenantUrlProvider service before setUpView builds the view. setUpView registers the view as the
 * MVP view and links it with the presenter in both directions. A login reset is reported to the
 * presenter as a failed URL, and back sends the whole task to the background instead of closing.
 */
package com.prirera.interact.activities

import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.ITenantUrlProvider
import com.prirera.interact.login.BaseLoginActivity
import com.prirera.interact.login.tenantUrl.TenantUrlPresenter
import com.prirera.interact.login.tenantUrl.TenantUrlViewImpl

class TenantUrlActivity : BaseLoginActivity() {
  // region Fields
  private lateinit var presenter: TenantUrlPresenter
  // endregion

  // region States
  override fun resetLogin() {
    // The presenter is lateinit, so this must not be reached before onCreate has run setUpView.
    presenter.onUrlFailed()
  }
  // endregion

  // region Lifecycle
  public override fun onBackPressed() {
    // Does not call super, so the activity is not finished; the task moves to the background, and
    // returning shows this screen again.
    moveTaskToBack(true)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.fragment_empty_root)

    ServiceLocator.Instance.require(ITenantUrlProvider::class.java).attachActivity(this)
    setUpView()
  }
  // endregion

  // region Setup
  private fun setUpView() {
    val tenantUrlView = TenantUrlViewImpl(this, null)
    setMvpView(tenantUrlView)
    findViewById<LinearLayout>(R.id.root_container).addView(
      tenantUrlView, ViewGroup.LayoutParams(
      ViewGroup.LayoutParams.MATCH_PARENT,
      ViewGroup.LayoutParams.MATCH_PARENT)
    )

    // Created after the view is in the layout, then attached to it and handed back to the view.
    presenter = TenantUrlPresenter(this)
    presenter.attachView(tenantUrlView)
    tenantUrlView.setPresenter(presenter)
  }
  // endregion
}
