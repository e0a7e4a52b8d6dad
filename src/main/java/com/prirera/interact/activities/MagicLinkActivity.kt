/*
 * Runs the magic-link sign-in screen, where the user types an email address or phone number, or
 * redeems a token that arrives in a deep link. The activity acts as a passive view: input
 * callbacks pass values to a MagicLinksPresenter, and the presenter calls refresh(), which reads
 * its state, loading flag and keyboard flag to decide what is shown. The UI state comes from the
 * "UI_state" intent extra in both onCreate and onNewIntent, and with no extra the screen redeems
 * the "t" query parameter as a token. A global layout listener is registered between onStart and
 * onStop; it recentres the input and reports keyboard visibility to the presenter.
 */
package com.prirera.interact.activities

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.hbb20.CountryCodePicker
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.extensions.onTextChanged
import com.prirera.interact.helpers.CustomProgressBar
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.KeyboardHelper
import com.prirera.interact.helpers.PopupHelper
import com.prirera.interact.helpers.ViewHelper
import com.prirera.interact.interfaces.IMagicLinksProvider
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.login.BaseLoginActivity
import com.prirera.interact.login.magiclinks.IMagicLinksView
import com.prirera.interact.login.magiclinks.MagicLinkState
import com.prirera.interact.login.magiclinks.MagicLinksPresenter

class MagicLinkActivity : BaseLoginActivity(), IMagicLinksView {

    /**
     * Assigned by CreateLayoutListener during setupViews in onCreate, so it is set before onStart
     * registers it.
     */
    private lateinit var layoutListener: ViewTreeObserver.OnGlobalLayoutListener

    // Tenant accent color, used for the country code picker and the confirm button
    private val tenantAccentColor: Int? =
        ServiceLocator.Instance
            .require(ITenantInformationService::class.java)
            .tenantInfo?.tenantColors?.accentColor


    /**
     * Built in onCreate; onNewIntent, onBackPressed and every input listener use it, so it must
     * not be touched before onCreate runs.
     */
    private lateinit var presenter: MagicLinksPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_magic_links)

        // Registers this activity with the IMagicLinksProvider found through ServiceLocator before
        // the presenter exists.
        ServiceLocator.Instance
            .require(IMagicLinksProvider::class.java)
            .attachActivity(this)

        val state = parseUiState(intent)
        // The presenter starts with the parsed state and is attached before setupViews, because
        // the listeners and colour lookups there read presenter values.
        presenter = MagicLinksPresenter(state)
        presenter.attachView(this)
        setupViews()

        // The screen is drawn for the current state first, and only then is a Redeem token
        // submitted, so the message view is already visible while the login runs.
        refresh()
        if (state == MagicLinkState.Redeem)
            handleDeepLink(this.intent)
    }

    /**
     * The new intent is parsed and passed to handleDeepLink directly; the activity's stored intent
     * is not replaced here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent == null) {
            return
        }
        val state = parseUiState(intent)
        presenter.setState(state)
        refresh()
        if (state == MagicLinkState.Redeem)
            handleDeepLink(intent)
    }

    /**
     * A missing extra means Redeem. Otherwise the string must match a MagicLinkState constant name
     * exactly, because valueOf throws IllegalArgumentException for any other value, including a
     * different letter case.
     */
    private fun parseUiState(intent: Intent): MagicLinkState {
        val state = intent.getStringExtra("UI_state")
        return if (state == null)
            MagicLinkState.Redeem
        else
            MagicLinkState.valueOf(state)
    }

    /**
     * super is not called, so the activity does not finish by default; the presenter decides what
     * happens on back.
     */
    override fun onBackPressed() {
        presenter.cancelLogin()
    }

    /**
     * The toolbar title is empty. The layout listener is created here, ahead of onStart, which
     * needs it.
     */
    private fun setupViews() {
        setupToolbar(findViewById<Toolbar>(R.id.toolbar), "")
        CreateLayoutListener()
        SetListeners()
        SetDefaultCountry()

        val primary = presenter.primaryColor
        findViewById<android.widget.TextView>(R.id.magic_link_input_title).setTextColor(primary)
        // A non-empty loginLogo switches to the branded look, and its URL is loaded as the
        // logo image.
        if (presenter.loginLogo != "") {
            findViewById<ConstraintLayout>(R.id.magic_link_root).background = getDrawable(R.color.login_text)
            ImageHelper.loadIntoView(findViewById<ImageView>(R.id.branding_login_logo), presenter.loginLogo)
            findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.magic_link_input_email)
                .backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.lightGreyBackground))
            findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.magic_link_input_phone_number)
                .backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.lightGreyBackground))
            findViewById<View>(R.id.splash_overlay_layout).visibility = View.GONE
            // With a white primary colour, the title uses colorPrimaryDark instead of the primary
            // colour set just above.
            if (primary == Color.WHITE) {
                findViewById<android.widget.TextView>(R.id.magic_link_input_title)
                    .setTextColor(ContextCompat.getColor(this, R.color.colorPrimaryDark))
            }
        }

        // Apply tenant color to country code picker
        // Skip when no tenant color -- leave themed attribute colors intact
        tenantAccentColor?.let { color ->
            findViewById<CountryCodePicker>(R.id.countryCodePicker).apply {
                setArrowColor(color)
                setContentColor(color)
                setFastScrollerBubbleColor(color)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The listener goes on the root view's tree observer, so it fires for every layout of the
        // window, including resizes from the soft keyboard.
        findViewById<ScrollView>(R.id.magic_link_input_scrollview).rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    override fun onStop() {
        super.onStop()
        // Removed from the same root observer it was added to, so no callbacks arrive while the
        // activity is stopped.
        findViewById<ScrollView>(R.id.magic_link_input_scrollview).rootView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    private fun SetListeners() {
        findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.magic_link_input_email).onTextChanged { presenter.setEmail(it) }
        findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.magic_link_input_email).setOnEditorActionListener { _, actionId, _ -> handleEditorAction(actionId) }
        // Phone text changes and country changes both go through submitPhoneNumber, so the
        // presenter always gets the country code and the number together.
        findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.magic_link_input_phone_number).onTextChanged { submitPhoneNumber(it) }
        findViewById<CountryCodePicker>(R.id.countryCodePicker).setOnCountryChangeListener { submitPhoneNumber() }
        findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.magic_link_input_phone_number).setOnEditorActionListener { _, actionId, _ -> handleEditorAction(actionId) }
        // Tapping confirm does the same thing as IME_ACTION_DONE in either field.
        findViewById<Button>(R.id.magic_link_input_btn_confirm).setOnClickListener { presenter.submit() }
    }

    override fun resetLogin() {
        presenter.clearFailure()
    }

    /**
     * For example, a URI ending in "?t=abc" sets the token to "abc" and starts the login. With no
     * data or no "t" parameter, nothing happens.
     */
    private fun handleDeepLink(i: Intent?) {
        i?.data?.let {
            val token = it.getQueryParameter("t")
            token?.let {
                presenter.token = token
                presenter.tryPerformLogin()
            }
        }
    }

    /**
     * Returns true only for IME_ACTION_DONE, after submitting; any other action returns false and
     * is left to the default editor handling.
     */
    private fun handleEditorAction(actionId: Int): Boolean {
        var handled = true
        when (actionId) {
            EditorInfo.IME_ACTION_DONE -> presenter.submit()
            else -> handled = false
        }
        return handled
    }

    /**
     * Only a first locale with country "GB" selects GB; every other country, including an empty
     * one, falls back to US. resetToDefaultCountry then makes that default the current selection.
     */
    private fun SetDefaultCountry() {
        val config = resources.configuration
        val loc = config.locales.get(0)
        if (loc.country == "GB") {
            findViewById<CountryCodePicker>(R.id.countryCodePicker).setDefaultCountryUsingNameCode("GB")
        } else {
            findViewById<CountryCodePicker>(R.id.countryCodePicker).setDefaultCountryUsingNameCode("US")
        }
        findViewById<CountryCodePicker>(R.id.countryCodePicker).resetToDefaultCountry()
    }

    // Keeps the input centred and adapts the layout to the keyboard's visibility
    private fun CreateLayoutListener() {
        layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Posting with zero delay runs the scroll after the current layout pass, when the
                // heights are final. With a root 1000 px tall and a scroll view 600 px tall, it
                // scrolls to y = 200.
                findViewById<ScrollView>(R.id.magic_link_input_scrollview).postDelayed(object : Runnable {
                    override fun run() {
                        findViewById<ScrollView>(R.id.magic_link_input_scrollview).smoothScrollTo(
                            0,
                            (findViewById<ConstraintLayout>(R.id.magic_link_root).height -
                                    findViewById<ScrollView>(R.id.magic_link_input_scrollview).height) / 2
                        )
                    }
                }, 0)

                val keyboardShown = KeyboardHelper.isKeyboardVisible(findViewById<ConstraintLayout>(R.id.magic_link_root))
                // The presenter is told only when visibility actually changes, so repeated layouts
                // don't repeat the call.
                if (keyboardShown != presenter.isKeyboardVisible)
                    presenter.setKeyboardVisible(keyboardShown)

                // Runs on every layout, whether or not the keyboard flag changed.
                adjustBottomMargin(keyboardShown)
            }
        }
    }

    /**
     * Called by the presenter after state changes. The logo hides while the keyboard is up, and
     * any state not listed leaves the views as they are.
     */
    override fun refresh() {
        findViewById<CustomProgressBar>(R.id.progressBar).visibility = if (presenter.isLoading) View.VISIBLE else View.GONE

        findViewById<ImageView>(R.id.branding_login_logo).visibility = if (presenter.isKeyboardVisible) View.GONE else View.VISIBLE
        when (presenter.state) {
            MagicLinkState.Failed -> showLoginDenied()
            MagicLinkState.Redeem -> showRedeemState()
            MagicLinkState.Email -> showEmailInput()
            MagicLinkState.Sms -> showSmsInput()
            else -> {
            }
        }

    }

    /**
     * Hands off to SplashActivity and finishes, so this screen is not left on the back stack.
     */
    override fun onAlreadyLoggedIn() {
        startActivity(Intent(this, SplashActivity::class.java))
        finish()
    }

    private fun showLoginDenied() {
        // Reports connectivity as false to the presenter before hiding the input and showing the
        // denied message.
        presenter.onConnectivityChanged(false)
        findViewById<CustomProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<ScrollView>(R.id.magic_link_input_scrollview).visibility = View.GONE
        findViewById<TextView>(R.id.magic_link_login_message).visibility = View.VISIBLE
        findViewById<TextView>(R.id.magic_link_login_message).setText(R.string.magic_link_login_denied)
    }

    /**
     * Only swaps the input for the message view; the message text is whatever the message view
     * already holds.
     */
    private fun showRedeemState() {
        findViewById<ScrollView>(R.id.magic_link_input_scrollview).visibility = View.GONE
        findViewById<TextView>(R.id.magic_link_login_message).visibility = View.VISIBLE
    }

    private fun showEmailInput() {
        findViewById<ScrollView>(R.id.magic_link_input_scrollview).visibility = View.VISIBLE
        findViewById<TextView>(R.id.magic_link_login_message).visibility = View.GONE
        // Input and confirm are disabled while loading. Confirm also needs the presenter's
        // isSubmitEnabled.
        findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.magic_link_input_email).isEnabled = !presenter.isLoading
        findViewById<Button>(R.id.magic_link_input_btn_confirm).isEnabled = presenter.isSubmitEnabled && !presenter.isLoading
        updateConfirmButtonTint()
    }

    /**
     * An enabled button gets the tenant accent colour if there is one; otherwise its tint is left
     * unchanged. A disabled button is always tinted textGrey.
     */
    private fun updateConfirmButtonTint() {
        val btn = findViewById<Button>(R.id.magic_link_input_btn_confirm)
        if (btn.isEnabled) {
            tenantAccentColor?.let { color ->
                findViewById<Button>(R.id.magic_link_input_btn_confirm)?.background?.setTint(color)
            }
        } else {
            findViewById<Button>(R.id.magic_link_input_btn_confirm)?.background?.setTint(ContextCompat.getColor(this, R.color.textGrey))
        }
    }

    /**
     * Unlike showEmailInput, this also switches visibility from the email field to the phone field
     * and country picker, and sets the mobile-number title.
     */
    private fun showSmsInput() {
        findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.magic_link_input_email).visibility = View.GONE
        findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.magic_link_input_phone_number).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.countryCodeFrameLayout).visibility = View.VISIBLE
        findViewById<ScrollView>(R.id.magic_link_input_scrollview).visibility = View.VISIBLE
        findViewById<TextView>(R.id.magic_link_login_message).visibility = View.GONE
        findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.magic_link_input_phone_number).isEnabled = !presenter.isLoading
        findViewById<Button>(R.id.magic_link_input_btn_confirm).isEnabled = presenter.isSubmitEnabled && !presenter.isLoading
        findViewById<TextView>(R.id.magic_link_input_title).setText(R.string.magic_link_enter_mobile_number)
        updateConfirmButtonTint()
    }

    /**
     * The default argument is evaluated on each call, so the country-change listener reads the
     * phone field's current text. A null text becomes "".
     */
    private fun submitPhoneNumber(number: String? = findViewById<androidx.appcompat.widget.AppCompatEditText>(R.id.magic_link_input_phone_number).text?.toString()) {
        val num = number ?: ""
        // The code includes the plus sign, for example "+44" for GB.
        val code = findViewById<CountryCodePicker>(R.id.countryCodePicker).selectedCountryCodeWithPlus
        presenter.setPhoneNumber(code, num)
    }

    /**
     * The bottom margin is 36 dp, converted to pixels, while the keyboard is hidden and 0 while it
     * is shown.
     */
    private fun adjustBottomMargin(keyboardShown: Boolean) {
        val scrollView = findViewById<ScrollView>(R.id.magic_link_input_scrollview)
        (scrollView.layoutParams as ConstraintLayout.LayoutParams).bottomMargin = if (keyboardShown) 0 else ViewHelper.dpToPx(36)
    }

    override fun showPopup(messageRes: Int, titleRes: Int?) {
        // A null titleRes shows the message alone. Otherwise titleRes is passed as the dialog's
        // title resource.
        if (titleRes == null)
            PopupHelper.showMessage(this, messageRes)
        else
            PopupHelper.showMessage(this, titleRes, messageRes)
    }
}
