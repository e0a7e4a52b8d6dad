/*
 * Tests the biometric lock switch in the "more" menu. Shadows are set to report enrolled
 * biometrics, a secure keyguard and the USE_BIOMETRIC permission. With them, switching the lock on
 * must send the BiometricEnabled event, and leaving and returning to the app must show
 * BiometricActivity until a prompt succeeds. After that, the same MainActivity instance must come
 * back. Without those shadows, the switch is disabled, its explanatory message is visible, and
 * returning goes straight to MainActivity.
 */
package com.prirera.interact.login

import android.Manifest
import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.hardware.biometrics.BiometricManager
import android.view.View
import android.widget.Switch
import com.prirera.analytics.enums.AnalyticEvent
import com.prirera.interact.R
import com.prirera.interact.Screens
import com.prirera.interact.TestServer
import com.prirera.interact.activities.BiometricActivity
import com.prirera.interact.activities.MainActivity
import com.prirera.interact.main.settle
import com.prirera.interact.tap
import com.prirera.interact.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt

@RunWith(RobolectricTestRunner::class)
class BiometricTest {
    @Test
    fun switchOnLocksTheAppOnReturnUntilBiometricsSucceed() {
        // A device with biometrics enrolled behind a secure lock screen; the app holds its install-time permission.
        val app = RuntimeEnvironment.getApplication()
        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(true)
        shadowOf(app.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).setIsKeyguardSecure(true)
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC)
        val screens = Screens().launch()
        val main = screens.signIn()
        shadowOf(main).clickMenuItem(R.id.menu_action_more)
        // The panel opened by the menu item is given time to lay out before its switch is looked
        // up.
        settle(main)
        main.findViewById<View>(R.id.menu_more).findViewById<Switch>(R.id.biometric_id_switch).tap()

        // The trailing comma in the match stops, for example, id 1 from matching an event whose id
        // is 10 or 12.
        waitFor { TestServer.server.analyticsReceived().any { "\"EventTypeId\":${AnalyticEvent.BiometricEnabled.id}," in it } }
        screens.leaveAndReturn()
        // The test waits for the prompt as well as the activity, because
        // authenticateCurrentSessionSuccessfully acts on the current prompt.
        screens.next(BiometricActivity::class.java) { ShadowBiometricPrompt.getCurrentPrompt() != null }
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        // assertEquals compares against the original instance, so a recreated main screen would
        // fail.
        assertEquals(main, screens.next(MainActivity::class.java))
    }

    @Test
    fun withoutDeviceBiometricsTheSwitchIsOffAndNoLockComes() {
        val screens = Screens().launch()
        val more = screens.signIn().findViewById<View>(R.id.menu_more)
        assertFalse(more.findViewById<Switch>(R.id.biometric_id_switch).isEnabled)
        assertEquals(View.VISIBLE, more.findViewById<View>(R.id.biometric_disabled_message).visibility)

        screens.leaveAndReturn()
        // Any activity is accepted here, so a lock screen fails this assertion instead of timing
        // out in the wait.
        assertTrue(screens.next(Activity::class.java) is MainActivity)
    }
}
