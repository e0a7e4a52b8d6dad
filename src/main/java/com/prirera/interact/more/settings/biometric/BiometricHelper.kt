package com.prirera.interact.more.settings.biometric

import androidx.biometric.BiometricManager
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.IBiometricHelper
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.interfaces.ISharedPreferencesService

/**
 * Biometric lock state: whether the device can unlock with biometrics, whether the user turned the
 * lock on in the more menu (kept in shared preferences), whether the current foreground session is
 * unlocked, and a one-shot suppression for screens the app itself sends the user to.
 */
object BiometricHelper : IBiometricHelper {
    private const val PREFERENCE_KEY = "biometricEnabled"

    override val isAvailable: Boolean
        get() {
            val context = ServiceLocator.Instance.require(IContextService::class.java).context
            @Suppress("DEPRECATION")
            return BiometricManager.from(context).canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS
        }

    override var isEnabled: Boolean
        get() = preferences().getBoolean(PREFERENCE_KEY, false)
        set(value) = preferences().putBoolean(PREFERENCE_KEY, value)

    /**
     * Cleared whenever the app leaves the foreground.
     */
    var isAuthenticated: Boolean = false

    private var suppressNextLock = false

    /**
     * Skips the lock on the next return to the foreground, for example after the camera, a file
     * picker, a phone call or the device credential screen.
     */
    fun suppress(suppress: Boolean) {
        suppressNextLock = suppress
    }

    /**
     * Reading this consumes the suppression, so it covers one return to the foreground only.
     */
    val isLockSuppressed: Boolean
        get() = suppressNextLock.also { suppressNextLock = false }

    private fun preferences(): ISharedPreferencesService =
        ServiceLocator.Instance.require(ISharedPreferencesService::class.java)
}
