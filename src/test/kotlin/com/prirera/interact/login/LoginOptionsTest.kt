/*
 * Checks that the login options screen builds itself from the tenant info fetched from /v2/info.
 * It must show one button per sign-in method, in order, and tint every button, including local
 * login, with the tenant's highlight colour. The heading and the help link must use the tenant's
 * text colour. Tapping the help link must keep the user on the options screen and send one
 * ACTION_VIEW intent for the help URL out of the app. tint finds a button's colour by unwrapping
 * the button's background.
 */
package com.prirera.interact.login

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.shape.MaterialShapeDrawable
import com.prirera.interact.R
import com.prirera.interact.Screens
import com.prirera.interact.TestServer
import com.prirera.interact.activities.LoginOptionsActivity
import com.prirera.interact.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginOptionsTest {
    @Test
    fun theTenantsOptionsShowInItsColoursAndItsLinkOpensTheBrowser() {
        val screens = Screens().launch()
        screens.enterTenant()
        val options = screens.next(LoginOptionsActivity::class.java)
        assertTrue(TestServer.server.requestLog().any { it.startsWith("GET /v2/info") })

        // The seed's tenant: one SAML provider, email and SMS links, a help link; HighlightColor tints the buttons,
        // LoginTextColor colours the heading and the link.
        val frame = options.findViewById<LinearLayout>(R.id.frame)
        // Every child of the frame is cast to Button, so any other view in it throws and fails the
        // test.
        val buttons = (0 until frame.childCount).map { frame.getChildAt(it) as Button }
        assertEquals(listOf("Company single sign-on", options.getString(R.string.sign_in_via_email), options.getString(R.string.sign_in_via_sms)),
            buttons.map { it.text.toString() })
        for (button in buttons + options.findViewById<Button>(R.id.loginoptions_localLogin)) {
            assertTrue(button.isShown)
            assertEquals(Color.parseColor("#0B5394"), tint(button))
        }
        val link = options.findViewById<TextView>(R.id.login_options_link)
        assertEquals("Need help signing in?", link.text.toString())
        for (text in listOf(link, options.findViewById<TextView>(R.id.how_do_you_want_to_login)))
            assertEquals(Color.parseColor("#F5F5F5"), text.currentTextColor)

        link.tap()
        // The options screen must still be the current screen after the tap, since the link opens
        // outside the app.
        screens.next(LoginOptionsActivity::class.java)
        val browser = screens.external.single()
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://help.example.com/signin", browser.dataString)
    }

    /** The colour a button's shape is tinted with, under its inset and ripple. */
    private fun tint(button: View): Int? {
        // Walks down the drawable layers. An InsetDrawable is a DrawableWrapper and a
        // RippleDrawable is a LayerDrawable, so inset leads to ripple, ripple's layer 0 leads to
        // the MaterialShapeDrawable, and that gives its tint. A null or other drawable returns
        // null and fails the colour check.
        var drawable: Drawable? = button.background
        while (true) drawable = when (drawable) {
            is MaterialShapeDrawable -> return drawable.tintList?.defaultColor
            is DrawableWrapper -> drawable.drawable
            is LayerDrawable -> drawable.getDrawable(0)
            else -> return null
        }
    }
}
