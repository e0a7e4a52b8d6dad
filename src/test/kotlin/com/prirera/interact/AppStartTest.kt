/*
 * Checks under Robolectric that the application object is InteractApplication, that the
 * authentication and tenant information services are already registered in ServiceLocator once it
 * exists, and that SplashActivity can be driven through Robolectric's setup.
 */
package com.prirera.interact

import com.prirera.interact.activities.SplashActivity
import com.prirera.interact.interfaces.IAuthenticationService
import com.prirera.interact.interfaces.ITenantInformationService
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun applicationRegistersServicesAndSplashComesUp() {
        assertTrue(RuntimeEnvironment.getApplication() is InteractApplication)
        assertNotNull(ServiceLocator.Instance.getService(IAuthenticationService::class.java))
        assertNotNull(ServiceLocator.Instance.getService(ITenantInformationService::class.java))

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // This asserts only that the window has the framework content container, not that any
        // particular splash layout was inflated.
        assertNotNull(splash.findViewById(android.R.id.content))
    }
}
