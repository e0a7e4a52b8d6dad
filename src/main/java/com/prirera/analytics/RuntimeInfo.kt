/*
 * Holds app, OS and device details plus the biometric setting.
 */
package com.prirera.analytics

data class RuntimeInfo(
    val appVersion: String,
    val osVersion: String,
    val deviceDetails: String,
    val appName: String,
    val isBiometricEnabled: Boolean
)
