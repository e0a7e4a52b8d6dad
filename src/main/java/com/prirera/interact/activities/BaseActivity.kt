package com.prirera.interact.activities

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.prirera.interact.ServiceLocator
import com.prirera.interact.helpers.DeviceHelper
import com.prirera.interact.helpers.KeyboardHelper
import com.prirera.interact.interfaces.IContextService

abstract class BaseActivity : AppCompatActivity() {

  /**
   * Determines tht orientation of the screen is locked for this [Activity]
   * It can be overriden to do whatever we want to change the default behavior
   *
   * @return `true` if screen is locked, `false` otherwise
   */
  open val isOrientationLocked: Boolean = true

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Phones are pinned to portrait unless a subclass overrides isOrientationLocked to false.
    // Tablets always keep free rotation.
    if (isOrientationLocked && !DeviceHelper.isTablet()) {
      requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }
  }

  override fun onPause() {
    super.onPause()
  }

  public override fun onResume() {
    super.onResume()
  }

  override fun onStart() {
    super.onStart()
    // This runs on every start, so the context service tracks whichever activity was started most
    // recently.
    ServiceLocator.Instance.require(IContextService::class.java).currentActivity = this
  }

  override fun onStop() {
    super.onStop()
  }

  fun hideKeyboard() {
    KeyboardHelper.hideKeyboard(this)
  }
}
