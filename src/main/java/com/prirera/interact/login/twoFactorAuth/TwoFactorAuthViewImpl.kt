/*
 * Renders the two-factor code screen as a LinearLayout inflated from its own layout, and forwards
 * text edits, the Next button and the keyboard Next action to the presenter. The presenter calls
 * updateView after each state change, and the view then redraws everything from the presenter's
 * properties. setPresenter must be called before any listener fires, because the listeners read
 * the lateinit presenter. onStart and onStop attach and detach a global layout listener that
 * reports keyboard visibility.
 */
package com.prirera.interact.login.twoFactorAuth

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.extensions.onTextChanged
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.KeyboardHelper
import com.prirera.interact.interfaces.ITenantInformationService

import kotlinx.android.synthetic.main.activity_two_factor_auth.view.*

class TwoFactorAuthViewImpl(context: Context, attributes: AttributeSet?) : LinearLayout(context, attributes), ITwoFactorAuthView {
    private lateinit var presenter: ITwoFactorAuthPresenter
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener

    init {
        LayoutInflater.from(context).inflate(R.layout.activity_two_factor_auth, this)

        // This runs on every layout pass and assigns only on a change, because the presenter's
        // setter calls updateView, which could trigger further layout passes.
        layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val isKeyboardOpen = KeyboardHelper.isKeyboardVisible(rootView)
            if (isKeyboardOpen != presenter.isKeyboardVisible) {
                presenter.isKeyboardVisible = isKeyboardOpen
            }
        }

        bindListeners()
        twoFactorEditText.onTextChanged { presenter.setCode(it) }
    }

    // Returns true when a logo URL is set, after loading the logo and hiding the splash overlay;
    // with an empty URL only the text colour is applied.
    fun applyBranding(): Boolean {
        please_enter_mfa_code.setTextColor(presenter.textColor)
        if (presenter.logoUrl != "") {

            ImageHelper.loadIntoView(branding_login_logo, presenter.logoUrl)
            splash_overlay_layout.visibility = View.GONE
            // A white tenant text colour falls back to the primary dark colour
            if (presenter.textColor == Color.WHITE) {
                please_enter_mfa_code.setTextColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
            }
            return true
        }
        return false
    }

    override fun onStart() {
        // Both calls must use the same listener instance so that onStop removes what onStart
        // added.
        twoFactorScrollView.rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    override fun onStop() {
        twoFactorScrollView.rootView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    fun setPresenter(presenter: ITwoFactorAuthPresenter) {
        this.presenter = presenter
        updateView()
    }

    override fun updateView() {
        twoFactorEditText?.isEnabled = !presenter.isLoading
        twoFactorBtnNext?.visibility = if (presenter.isLoading) View.GONE else View.VISIBLE

        if (presenter.isSubmitEnabled) {
            val tenantInformationService = ServiceLocator.Instance.require(ITenantInformationService::class.java)
            val tenantInfo = tenantInformationService.getTenantInfo()
            // When the tenant gives no accent colour, the button keeps whatever tint it had
            // before.
            val tenantColor = tenantInfo?.tenantColors?.accentColor

            if (tenantColor != null) {
                twoFactorBtnNext?.background?.setTint(tenantColor)
            }
        }
        else {
            twoFactorBtnNext?.background?.setTint(ContextCompat.getColor(context, R.color.textGrey))
        }

        twoFactorBtnNext?.isEnabled = presenter.isSubmitEnabled
        twoFactorBtnNext?.isClickable = presenter.isSubmitEnabled
        twoFactorProgress?.visibility = if (presenter.isLoading) View.VISIBLE else View.GONE

        branding_login_logo?.visibility =  if (presenter.isKeyboardVisible) View.GONE else View.VISIBLE
    }

    private fun bindListeners() {
        twoFactorBtnNext?.setOnClickListener { presenter.submit() }
        twoFactorEditText?.setOnEditorActionListener({ _, actionId, event ->
            if (!presenter.isSubmitEnabled) {
                return@setOnEditorActionListener false
            }

            // Only the Next IME action submits, and returning false for other actions leaves them
            // to the default handling.
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                presenter.submit()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        })
    }
}
