/*
 * Startup screen that decides when MainActivity opens. If the network is up and the user is logged
 * in, it gets an access token and then fetches the timeline widget. MainActivity opens once that
 * chain ends, whether it succeeded or failed. Otherwise MainActivity opens at once, and in both
 * cases the splash finishes itself.
 */
package com.prirera.interact.activities

import android.content.Intent
import android.os.Bundle
import bolts.Task
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.helpers.DeviceHelper
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.interfaces.IWidgetService
import com.prirera.interact.models.Widget

class SplashActivity : BaseActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_splash_root)
    checkAuthentication()
  }

  private fun checkAuthentication() {
    val authService = ServiceLocator.Instance.
      require(IAuthenticationService::class.java)

    if (DeviceHelper.isNetworkAvailable() && authService.isLoggedIn) {
      // If the token task fails, onSuccessTask skips fetchWidget and passes the failure on.
      // continueWith still runs, and the widget result is discarded here.
      authService.getAccessTokenTask()
        .onSuccessTask { fetchWidget() }
        .continueWith { startMainActivity() }
    } else {
      startMainActivity()
    }
  }

  /**
   * Returns the timeline widget task from the widget service.
   */
  private fun fetchWidget(): Task<Widget> {
    val widgetService =
      ServiceLocator.Instance.require(IWidgetService::class.java)

    return widgetService.getTimelineWidget()
  }

  private fun startMainActivity() {
    val mainActivityIntent = Intent(this, MainActivity::class.java)
    startActivity(mainActivityIntent)
    // Finishing removes the splash from the back stack, so pressing back in MainActivity does not
    // return to it.
    finish()
  }
}
