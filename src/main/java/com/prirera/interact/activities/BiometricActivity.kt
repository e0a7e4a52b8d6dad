/*
 * Lock screen that keeps the user out of the app until they pass biometric or device-credential
 * authentication. onCreate adds a BiometricViewImpl and hides the toolbar. Once the window is
 * attached, a secure keyguard opens the biometric prompt; without one, a toast only asks the user
 * to enable lock-screen security. A successful biometric match, a credential confirmation that
 * returns RESULT_OK, or dismissPrompt each sets BiometricHelper.isAuthenticated and finishes the
 * activity. Back presses are ignored, so the back button does not close this screen.
 */
package com.prirera.interact.activities

import android.app.Activity
import android.app.KeyguardManager
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.biometric.BiometricPrompt
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.PermissionsHelper
import com.prirera.interact.interfaces.ISharedPreferencesService
import com.prirera.interact.more.settings.biometric.BiometricHandler
import com.prirera.interact.more.settings.biometric.BiometricHelper
import com.prirera.interact.more.settings.biometric.BiometricViewImpl
import java.util.Objects
import java.util.concurrent.Executor

class BiometricActivity : BaseMVPActivity(), BiometricHandler.BiometricListener {
  private val sharedPreferences: ISharedPreferencesService =
    ServiceLocator.Instance.require(ISharedPreferencesService::class.java)
  /**
   * Request code that onActivityResult checks to recognise the result of the device-credential
   * confirmation.
   */
  private val requestCode = 241

  private fun setupBiometricView() {
    BiometricViewImpl(this, null).run {
      this@BiometricActivity.findViewById<LinearLayout>(R.id.root_container).addView(this)
      setBiometric(this@BiometricActivity)
    }
  }

  /**
   * Left empty so the back button does not close the lock screen.
   */
  override fun onBackPressed() {
    // nothing here
  }

  private fun showBiometricDialog() {
    // Without the biometric permission, only a toast appears and no prompt is shown.
    if (!PermissionsHelper.hasBiometricPermission(this)) {
      Toast.makeText(this, resources.getString(R.string.biometric_permission), Toast.LENGTH_SHORT).show()
    } else {
      // Device credentials are disabled in the prompt, so its negative button only closes it; PIN
      // or pattern entry goes through showCredentialPrompt instead.
      val promptInfo = BiometricPrompt.PromptInfo.Builder()
          .setTitle(resources.getString(R.string.authentication_required))
          .setDescription(resources.getString(R.string.biometric_instructions))
          .setDeviceCredentialAllowed(false)
          .setNegativeButtonText(resources.getString(R.string.dismiss))
          .build()

      // Callbacks are posted to a Handler bound to the calling thread, which is the main thread
      // when called from onAttachedToWindow, so the toasts and finish run on the UI thread.
      val biometricPrompt = BiometricPrompt(this, Executor { runnable -> Handler().post(runnable) },
          object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
              super.onAuthenticationError(errorCode, errString)
              // Only missing enrolment and unavailable hardware show a message; other errors,
              // including cancellation, get no feedback.
              when (errorCode) {
                BiometricPrompt.ERROR_NO_BIOMETRICS -> Toast.makeText(this@BiometricActivity,
                    resources.getString(R.string.no_fingerprint_configured),
                    Toast.LENGTH_SHORT).show()
                BiometricPrompt.ERROR_HW_UNAVAILABLE -> Toast.makeText(this@BiometricActivity,
                    resources.getString(R.string.device_support_biometric_authentication),
                    Toast.LENGTH_SHORT).show()
              }
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
              super.onAuthenticationSucceeded(result)
              // Marks the user as authenticated, then closes this lock screen.
              BiometricHelper.isAuthenticated = true
              finish()
            }

            override fun onAuthenticationFailed() {
              super.onAuthenticationFailed()
              // A failed match keeps the prompt open for another attempt; the user only sees a
              // toast.
              Toast.makeText(this@BiometricActivity, R.string.authentication_failed, Toast.LENGTH_LONG).show()
            }
          })

      biometricPrompt.authenticate(promptInfo)
    }
  }


  override fun showCredentialPrompt() {
    val keyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
    // Device-credential confirmation needs a secure keyguard; without one, only a toast is shown.
    if (Objects.requireNonNull(keyguardManager).isKeyguardSecure) {
      BiometricHelper.suppress(true)
      val intent = keyguardManager.createConfirmDeviceCredentialIntent(getString(R.string.authentication_required),
          getString(R.string.login_password))
      startActivityForResult(intent, requestCode)
    } else {
      Toast.makeText(this, R.string.no_security_setup, Toast.LENGTH_SHORT).show()
    }
  }

  override fun dismissPrompt() {
    BiometricHelper.isAuthenticated = true
    finish()
  }

  /**
   * Only RESULT_OK for this activity's own request code counts as success; cancelling the
   * credential screen leaves the lock in place.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == this.requestCode) {
        dismissPrompt()
      }
    }
  }

  /**
   * Runs after onCreate, once the window is attached; if the lock screen is not secure, the
   * biometric prompt is never shown.
   */
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    val keyguardManager = getSystemService(KEYGUARD_SERVICE) as KeyguardManager
    if (!Objects.requireNonNull(keyguardManager).isKeyguardSecure) {
      Toast.makeText(this, resources.getString(R.string.lockscreen_security_enable), Toast.LENGTH_SHORT).show()
    } else {
      showBiometricDialog()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_empty_with_toolbar)
    setupBiometricView()
    ImageHelper.loadIntoView(findViewById(R.id.toolbar_logo), sharedPreferences.get("app_logo"))
    findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE

    registerListener(this)
  }

  private fun registerListener(listener: BiometricHandler.BiometricListener) {

  }

}
