/*
 * Implements the local login screen as a view that forwards every text edit, tap and keyboard
 * action to an ILocalLoginPresenter and redraws itself from that presenter's state in
 * updateViewState. The presenter is lateinit, so setPresenter has to run before the user can type
 * or tap. onStart and onStop attach and detach a global layout listener that re-centres the scroll
 * view and pushes keyboard visibility into the presenter. applyBranding colours and shows the
 * tenant logo and reports whether branding took effect.
 */
package com.prirera.interact.login.locallogin

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.extensions.onTextChanged
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.helpers.KeyboardHelper
import com.prirera.interact.helpers.ViewHelper
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.views.BottomSheetDialogFullHeight
import kotlinx.android.synthetic.main.activity_local_login.view.*

class LocalLoginViewImpl(context: Context, attributes: AttributeSet?) : LinearLayout(context, attributes), ILocalLoginView {

    // Reading this before setPresenter throws UninitializedPropertyAccessException, and the
    // listeners set up in init read it on every callback.
    private lateinit var presenter: ILocalLoginPresenter

    init {
        // Inflating with this view as the root is what lets the synthetic accessors below find the
        // child views.
        LayoutInflater.from(context).inflate(R.layout.activity_local_login, this)
        setOnClickListenersForViews()
        // Each edit sends the whole current text to the presenter, so the presenter's checks such
        // as isLoginEnabled work from the latest input.
        usernameEditText.onTextChanged { presenter.setUsername(it) }
        passwordEditText.onTextChanged { presenter.setPassword(it) }
    }

    @SuppressLint("InflateParams")
    private fun setOnClickListenersForViews() {
        localogin_btnNext?.setOnClickListener {
            presenter.submitLogin()
        }
        // Returning false when login is not allowed or the action is not Done leaves the editor
        // action to the default handling.
        passwordEditText?.setOnEditorActionListener { _, actionId, _ ->
            if (presenter.isLoginEnabled() && actionId == EditorInfo.IME_ACTION_DONE) {
                presenter.submitLogin()
                true
            } else {
                false
            }
        }
        btnNeedHelp.setOnClickListener {
            // Wrapping the context in AppTheme makes the bottom sheet and the alert dialog inflate
            // with the app theme whatever theme the host context has.
            val contextThemeWrapper: Context = ContextThemeWrapper(context, R.style.AppTheme)
            val view = LayoutInflater.from(contextThemeWrapper).inflate(R.layout.bottom_dialog_need_help, null)
            val bottomSheetDialog = BottomSheetDialogFullHeight(contextThemeWrapper, view)
            bottomSheetDialog.show()

            // Both help options share this one builder and the same email view, and each sets its
            // own message and positive button just before show.
            val alertDialogBuilder: AlertDialog.Builder =
                AlertDialog.Builder(contextThemeWrapper).apply {
                    setCancelable(false)
                    setTitle(R.string.enterYourEmail)
                    setNegativeButton(R.string.cancel) { dialog, _ ->
                        dialog.dismiss()
                    }
                }
            val dialogView = LayoutInflater.from(contextThemeWrapper).inflate(
                R.layout.dialog_enter_email, null, false
            )

            // The field is read only when OK is tapped, so the recovery request uses whatever text
            // is in the field at that moment, with whitespace trimmed.
            val editText = dialogView.findViewById<EditText>(R.id.editText)
            with(alertDialogBuilder) {
                setView(dialogView)
            }
            view.findViewById<MaterialButton>(R.id.usernameReminder).setOnClickListener {
                bottomSheetDialog.dismiss()
                with(alertDialogBuilder) {
                    setMessage(R.string.usernameReminder)
                    // The boolean passed to sendRecovery is true for the username reminder and
                    // false for the forgotten password option below.
                    setPositiveButton(R.string.btnOk) { _, _ ->
                        presenter.sendRecovery(editText.text.toString().trim(), true)
                    }
                    show()
                }
            }
            view.findViewById<MaterialButton>(R.id.forgottenPassword).setOnClickListener {
                bottomSheetDialog.dismiss()
                with(alertDialogBuilder) {
                    setMessage(R.string.forgottenPassword)
                    setPositiveButton(R.string.btnOk) { _, _ ->
                        presenter.sendRecovery(editText.text.toString().trim(), false)
                    }
                    show()
                }
            }
        }
    }

    // Accent colours are applied first and are kept when there is no logo. Only a non-null,
    // non-empty logo URL loads the logo, swaps a white accent for colorPrimaryDark, tints both
    // fields grey and hides the splash overlay, and only then does the method return true.
    fun applyBranding(): Boolean {
        local_login_text.setTextColor(presenter.getAccentColor())
        btnNeedHelp.setTextColor(
            presenter.getAccentColor())
        if (presenter.getLoginLogo() != null && presenter.getLoginLogo() != "") {
            ImageHelper.loadIntoView(branding_login_logo, presenter.getLoginLogo())
            if (presenter.getAccentColor() == Color.WHITE) {
                btnNeedHelp.setTextColor(
                    ContextCompat.getColor(context,
                        R.color.colorPrimaryDark))
                local_login_text.setTextColor(
                    ContextCompat.getColor(context,
                        R.color.colorPrimaryDark)
                )
            }
            usernameEditText.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this.context, R.color.lightGreyBackground))
            passwordEditText.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this.context, R.color.lightGreyBackground))
            splash_overlay_layout.visibility = View.GONE
            return true
        }
        return false
    }

    // Removal in onStop needs this same listener instance, which is why the listener is held in a
    // property and not built inline.
    override fun onStart() {
        locallogin_scrollview.rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    override fun onStop() {
        locallogin_scrollview.rootView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }

    // The presenter is assigned before setText, because setText fires onTextChanged, which calls
    // presenter.setUsername with the same value.
    fun setPresenter(presenter: ILocalLoginPresenter) {
        this.presenter = presenter
        usernameEditText.setText(presenter.getUsername())
        updateViewState()
    }

    // While a submission is running, both fields are disabled, the button is hidden and the
    // progress bar is shown. The button tint is the tenant accent colour when login is enabled and
    // grey when it is not. If the tenant has no accent colour, the earlier tint stays.
    override fun updateViewState() {
        passwordEditText?.isEnabled = !presenter.isSubmitting()
        usernameEditText?.isEnabled = !presenter.isSubmitting()
        localogin_btnNext?.visibility = if (presenter.isSubmitting()) View.GONE else View.VISIBLE
        localogin_btnNext?.isEnabled = presenter.isLoginEnabled()
        localogin_btnNext?.isClickable = presenter.isLoginEnabled()
        if (presenter.isLoginEnabled()) {
            val tenantInfo = ServiceLocator.Instance.require(ITenantInformationService::class.java).tenantInfo
            val accentColor = tenantInfo?.tenantColors?.accentColor
            if (accentColor != null) {
                localogin_btnNext?.background?.setTint(accentColor)
            }
        } else {
            localogin_btnNext?.background?.setTint(ContextCompat.getColor(this.context, R.color.textGrey))
        }
        progressBar?.visibility = if (presenter.isSubmitting()) View.VISIBLE else View.GONE
        // Help stops being clickable while the progress bar shows, which is during submission. If
        // the progress bar view is absent, Help stays clickable.
        btnNeedHelp.isClickable = !(progressBar != null && progressBar.visibility == View.VISIBLE)
        // The logo is hidden while the keyboard is open.
        branding_login_logo?.visibility = if (presenter.isKeyboardVisible()) View.GONE else View.VISIBLE
    }

    // Keeps the content centred and drops the bottom margin while the soft keyboard is shown.
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        // Posting with zero delay runs the scroll after the current layout pass, so both heights
        // are up to date. For example, content 1200 px tall in an 800 px scroll view scrolls to y
        // = 200.
        locallogin_scrollview.postDelayed(
            {
                locallogin_scrollview.smoothScrollTo(0, (locallogin_svContent.height - locallogin_scrollview.height) / 2)
            }, 0
        )
        // The keyboard state is measured from the root view on every layout pass. The bottom
        // margin below becomes 0 while the keyboard is open and 36 dp converted to pixels while it
        // is closed.
        val isKeyboardOpen = KeyboardHelper.isKeyboardVisible(this.rootView)
        // Global layout fires often, so the flag is written only when the keyboard state changes.
        if (isKeyboardOpen != presenter.isKeyboardVisible()) {
            presenter.setKeyboardVisible(isKeyboardOpen)
        }
        (locallogin_scrollview.layoutParams as ConstraintLayout.LayoutParams).bottomMargin =
            if (isKeyboardOpen) 0 else ViewHelper.dpToPx(36)
    }
}
