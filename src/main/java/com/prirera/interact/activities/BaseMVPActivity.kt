/*
 * Base for screens with a support-action-bar toolbar. It sets the title, tints the navigation icon
 * and title text with the tenant colours when they exist, and treats the toolbar home button as
 * back navigation.
 */
package com.prirera.interact.activities

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.ITenantInformationService

abstract class BaseMVPActivity : BaseActivity() {

  protected fun setupToolbar(toolbar: Toolbar, title: String) {
    setSupportActionBar(toolbar)
    supportActionBar?.run {
      this.title = title
    }

    // Tenant info or its colours may be null; in that case the icon and title keep their default
    // colours.
    val colors = ServiceLocator.Instance.require(ITenantInformationService::class.java).getTenantInfo()?.tenantColors
    val accentColor = colors?.accentColor

    toolbar.navigationIcon?.let {
      if (accentColor != null) {
        it.setTint(accentColor)
      }
    }

    colors?.run {
      toolbar.setTitleTextColor(textColor)
    }
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    return when (item.itemId) {
      android.R.id.home -> {
        onBackPressed()
        true
      }
      else -> super.onOptionsItemSelected(item)
    }
  }

  protected fun setupToolbarTitle(toolbar: Toolbar, titleId: Int) {
    val title = getString(titleId)
    setupToolbar(toolbar, title)
  }
}
