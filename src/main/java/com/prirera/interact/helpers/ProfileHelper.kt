package com.prirera.interact.helpers

import android.content.Context
import com.prirera.interact.extensions.copyToClipboard

/**
 * Delegates: s goes to an email chooser, the number to the dialer, text to the clipboard.
 */
class ProfileHelper : IProfileHelper {

    override fun updateProfile(context: Context, s: String?) {
        PersonProfileHelper.sendEmail(context, s)
    }

    override fun showProfile(context: Context, phoneNumberInput: String) {
        PersonProfileHelper.dialPhone(context, phoneNumberInput)
    }

    override fun removeProfile(text: String) {
        text.copyToClipboard()
    }
}
