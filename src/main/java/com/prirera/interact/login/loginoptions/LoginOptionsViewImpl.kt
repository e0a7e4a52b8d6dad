/*
 * Builds the login options screen as a LinearLayout. Construction inflates the layout and wires
 * the local login button. setPresenter then fills the frame with a button for each SAML provider,
 * adds email and SMS buttons, and sets up the login link. Every button forwards its click to the
 * presenter. applyTenantStyling colors the screen from presenter values and the tenant accent
 * color, and reveals the content only when a logo exists.
 */
package com.prirera.interact.login.loginoptions

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.interfaces.ITenantInformationService

class LoginOptionsViewImpl : LinearLayout, ILoginOptionsView {
    private lateinit var presenter: ILoginOptionsPresenter
    /**
     * Read once when the view is created; it is null when tenant info or its colors are missing,
     * and the buttons then keep their themed background.
     */
    private val brandColor = ServiceLocator.Instance.require(ITenantInformationService::class.java).tenantInfo?.tenantColors?.accentColor

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.activity_login_options, this)

        // The click listener reads presenter only when tapped, so setPresenter must be called
        // before the user can tap; an earlier tap throws UninitializedPropertyAccessException from
        // the lateinit field.
        setupLocalLoginButton()
    }

    /**
     * The call order sets the on-screen order, since each step appends to the end of the frame:
     * SAML providers first, then email, then SMS.
     */
    fun setPresenter(presenter: ILoginOptionsPresenter) {
        this.presenter = presenter;
            addSamlProviderButtons()
            //this is for email and sms/ code based login
            addAlternativeLoginButtons()
            setupLoginLink()
    }

    private fun addAlternativeLoginButtons() {
        if (presenter.isEmailAuthEnabled()) {
            val emailLoginButton = createStyledButton()
            emailLoginButton.text = presenter.getOptionLabel(1)
            // Types 1 and 2 must match the values the presenter's getOptionLabel and
            // handleLoginOption use for email and SMS.
            emailLoginButton.setOnClickListener(OnClickListener { presenter.handleLoginOption(1) })
            findViewById<LinearLayout>(R.id.frame).addView(emailLoginButton, findViewById<LinearLayout>(R.id.frame).childCount)
        }

        if (presenter.isSmsAuthEnabled()) {
            val smsLoginButton = createStyledButton()
            smsLoginButton.text = presenter.getOptionLabel(2)
            smsLoginButton.setOnClickListener(OnClickListener { presenter.handleLoginOption(2) })
            findViewById<LinearLayout>(R.id.frame).addView(smsLoginButton, findViewById<LinearLayout>(R.id.frame).childCount)
        }
    }

    private fun addSamlProviderButtons() {
        // Each button captures its own index i, which selectSamlProvider then uses against the
        // presenter's sorted list.
        for (i in 0 until presenter.getSamlProviderCount()) {
            val samlButton = createStyledButton()
            samlButton.text = presenter.getSamlProviderName(i)
            samlButton.setOnClickListener(
                OnClickListener {
                presenter.selectSamlProvider(i)
            })
            (findViewById<View>(R.id.frame) as LinearLayout).addView(samlButton)
        }
    }

    private fun createStyledButton(): MaterialButton {
        val buttonPadding = resources.getDimension(R.dimen.login_button_padding).toInt()
        // The themed context wrapper gives each button the login button style before the code
        // below adjusts its layout and tint.
        val samlButton = MaterialButton(ContextThemeWrapper(context,R.style.AppTheme_MaterialButtonLogin))

        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        params.bottomMargin = buttonPadding
        samlButton.layoutParams = params;

        samlButton.setPadding(buttonPadding, 0, buttonPadding, 0)
        // Long labels stay on one line and are cut in the middle, so a long provider name keeps
        // its start and its end.
        samlButton.setEllipsize(TextUtils.TruncateAt.MIDDLE)
        samlButton.setMaxLines(1)
        samlButton.setElevation(0f)

        if (brandColor != null) {
            samlButton.background?.setTint(brandColor);
        }

        return samlButton
    }

    private fun setupLocalLoginButton() {
        val button = findViewById<View>(R.id.loginoptions_localLogin) as Button
        button.setOnClickListener { presenter.selectLocalLogin() }
    }

    private fun setupLoginLink() {
        if (!presenter.hasLoginLink()) {
            findViewById<TextView>(R.id.login_options_link).visibility = GONE
            return
        }

        findViewById<TextView>(R.id.login_options_link).text = presenter.getLoginLinkText()
        findViewById<TextView>(R.id.login_options_link).setOnClickListener { presenter.openLoginLink() }
    }

    fun applyTenantStyling(): Boolean {
        if (brandColor != null) {
            val button = findViewById<View>(R.id.loginoptions_localLogin) as Button
            button.getBackground().setTint(brandColor);
        }

        findViewById<TextView>(R.id.how_do_you_want_to_login).setTextColor(presenter.getTextColor())
        findViewById<TextView>(R.id.login_options_link).setTextColor(presenter.getTextColor())

        // A logo is required for the rest of the styling: without one the splash overlay stays
        // visible and false is returned.
        if (presenter.getLoginLogo() != "") {
            ImageHelper.loadIntoView(
                findViewById<ImageView>(R.id.branding_login_logo),
                presenter.getLoginLogo()
            )

            // When the tenant text color is white, both labels switch to colorPrimaryDark once a
            // logo is shown.
            if (presenter.getTextColor() == Color.WHITE) {
                findViewById<TextView>(R.id.how_do_you_want_to_login).setTextColor(
                    ContextCompat.getColor(context, R.color.colorPrimaryDark)
                )
                findViewById<TextView>(R.id.login_options_link).setTextColor(
                    ContextCompat.getColor(context, R.color.colorPrimaryDark)
                )
            }

            // hide the splash overlay
            findViewById<View>(R.id.splash_overlay_layout).visibility = GONE

            return true
        }

        return false
    }

    override fun onStart() {}
    override fun onStop() {}
}
