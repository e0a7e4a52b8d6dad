/*
 * Checks that a numeric code typed on the tenant screen is treated as a short code and leads to a
 * login screen. The lookup host is written into the package's meta-data before the screens launch.
 * The request log is then checked for the short-code lookup, followed at or after it by the tenant
 * info request.
 */
package com.prirera.interact.login

import android.app.Activity
import com.prirera.interact.Screens
import com.prirera.interact.TestServer
import com.prirera.interact.activities.LocalLoginActivity
import com.prirera.interact.activities.LoginOptionsActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShortCodeTest {
    @Test
    fun numericShortCodeTypedOnTheTenantScreenLeadsToItsTenantsLogin() {
        val app = RuntimeEnvironment.getApplication()
        // The build's configuration names the lookup host (manifest meta-data "shortCodeDomain"): here the stand-in.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
            .putString("shortCodeDomain", TestServer.server.tenant())
        val before = TestServer.server.requestLog().size
        val screens = Screens().launch()

        screens.enterTenant("482913")
        screens.next(Activity::class.java) { it is LoginOptionsActivity || it is LocalLoginActivity }
        val sent = TestServer.server.requestLog().drop(before)
        // indexOfFirst gives -1 when no lookup was sent, which the assertion rejects before
        // searching the requests from the lookup onward.
        val lookup = sent.indexOfFirst { it.startsWith("GET /api/shortcode/482913") }
        assertTrue(sent.toString(), lookup >= 0 && sent.drop(lookup).any { it.startsWith("GET /v2/info") })
    }
}
