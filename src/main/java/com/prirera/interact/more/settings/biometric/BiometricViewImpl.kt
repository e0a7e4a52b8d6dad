package com.prirera.interact.more.settings.biometric

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import com.prirera.interact.R

/**
 * Body of the biometric lock screen: a button that falls back to the device credential.
 */
class BiometricViewImpl(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var listener: BiometricHandler.BiometricListener? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(Button(context).apply {
            setText(R.string.login_password)
            setOnClickListener { listener?.showCredentialPrompt() }
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setBiometric(listener: BiometricHandler.BiometricListener) {
        this.listener = listener
    }
}
