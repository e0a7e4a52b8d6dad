package com.prirera.interact

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * What a device gives each start of the app, set up by Robolectric before it creates the app for a test (registered
 * in META-INF/services): a fresh process, where the app's process-wide ServiceLocator is empty (Robolectric keeps one
 * class loader for the tests of a run, so the one the last test filled is dropped); a fresh keystore (the stand-in in
 * stubs/); no biometrics (Robolectric's own default has them; a test that needs them sets them).
 * Robolectric loads this plugin outside the test's class loader, so it reaches the app's classes through it.
 */
class FreshDevice : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        val loader = Thread.currentThread().contextClassLoader
        Class.forName("com.prirera.interact.ServiceLocator", true, loader).getDeclaredField("Instance")
            .apply { isAccessible = true }.set(null, null)
        Class.forName("org.robolectric.shadows.ShadowBiometricManager", true, loader).getDeclaredField("biometricServiceConnected")
            .apply { isAccessible = true }.setBoolean(null, false)
        Class.forName("stubdevice.AndroidKeyStoreProvider", true, loader).getMethod("install").invoke(null)
    }
}
