package com.prirera.interact.login

import android.widget.Button
import android.widget.EditText
import com.prirera.interact.*
import com.prirera.interact.activities.TenantUrlActivity
import com.prirera.interact.interfaces.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScratchB6Test {
    @Test
    fun scratch() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        val screens = Screens().launch()
        val t = screens.next(TenantUrlActivity::class.java) { it.findViewById<EditText>(R.id.tenantEditText) != null }
        t.findViewById<EditText>(R.id.tenantEditText).setText(TestServer.server.tenant())
        println("B6 enabled=" + t.findViewById<Button>(R.id.btnNext).isEnabled)
        t.findViewById<Button>(R.id.btnNext).performClick()
        try { screens.next(android.app.Activity::class.java) { it !is TenantUrlActivity } } catch (e: AssertionError) { println("B6 " + e.message) }
        val sec = ServiceLocator.Instance.require(ISecureTokenService::class.java)
        println("B6 tenantUrl=" + sec["tenantUrl"] + " front=" + screens.front)
        try { sec.storeToken("x", "y"); println("B6 x=" + sec["x"]) } catch (e: Throwable) { e.printStackTrace(System.out) }
        println("B6 log=" + TestServer.server.requestLog())
        println("B6 dialog=" + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " alert=" + org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog())
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()?.let { println("B6 alert msg=" + org.robolectric.Shadows.shadowOf(it).message) }
        try { println("B6 http=" + okhttp3.OkHttpClient().newCall(okhttp3.Request.Builder().url("https://" + TestServer.server.tenant() + "/v2/info").build()).execute().code) } catch (e: Throwable) { e.printStackTrace(System.out) }
    }
}
