/*
 * Opens the phone dialer or an email app chooser for a contact value. Each method strips every
 * slash, adds the tel: or mailto: scheme when it is missing (compared case-insensitively), and
 * calls BiometricHelper.suppress(true) before launching. When no app can take the intent, a toast
 * shows instead.
 */
package com.prirera.interact.helpers

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.prirera.interact.R
import com.prirera.interact.more.settings.biometric.BiometricHelper

object PersonProfileHelper {

    fun dialPhone(context: Context, phoneNumberInput: String) {
        var phoneNumber = phoneNumberInput
        phoneNumber = phoneNumber.replace("/", "")
        if (!phoneNumber.startsWith("tel:", true)) phoneNumber = "tel:$phoneNumber"
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        val phoneIntent = Intent(Intent.ACTION_DIAL)
        phoneIntent.data = Uri.parse(phoneNumber)
        try {
            BiometricHelper.suppress(true)
            context.startActivity(phoneIntent)
        } catch (ignored: Throwable) {
            val message = context.getString(R.string.no_phone_clients_installed)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    fun sendEmail(context: Context, emailInput: String?) {
        // emailInput must not be null; a null throws here before any intent is built.
        var email = emailInput!!
        email = email.replace("/", "")
        if (!email.startsWith("mailto:", true)) email = "mailto:$email"
        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse(email))
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            BiometricHelper.suppress(true)
            val chooserTitle = context.getString(R.string.send_email_using)
            context.startActivity(
                Intent.createChooser(
                    emailIntent,
                    chooserTitle
                )
            )
        } catch (ignored: ActivityNotFoundException) {
            val message = context.getString(R.string.no_email_clients_installed)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }
}
