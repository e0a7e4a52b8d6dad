package com.prirera.interact.interfaces

interface IBiometricsProvider {
    /**
     * Puts the biometric lock screen in front, unless it is already there.
     */
    fun openBiometricActivity()
}
