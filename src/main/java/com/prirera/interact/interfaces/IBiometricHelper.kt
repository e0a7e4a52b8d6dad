/*
 * Exposes read-only biometric availability and a readable, writable enabled flag.
 */
package com.prirera.interact.interfaces

interface IBiometricHelper {
    val isAvailable: Boolean
    var isEnabled: Boolean
}
