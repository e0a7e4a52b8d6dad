package com.prirera.interact.helpers

import android.content.Context
import com.prirera.interact.extensions.copyToClipboard

/**
 * Delegates: the email goes to an email chooser, the number to the dialer, text to the clipboard.
 */
class ProfileHelper : IProfileHelper {

    override fun sendEmail(context: Context, email: String?) {
        PersonProfileHelper.sendEmail(context, email)
    }

    override fun dialPhone(context: Context, phoneNumberInput: String) {
        PersonProfileHelper.dialPhone(context, phoneNumberInput)
    }

    override fun copyToClipboard(text: String) {
        text.copyToClipboard()
    }
}
