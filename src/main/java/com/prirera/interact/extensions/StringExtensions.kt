package com.prirera.interact.extensions

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import androidx.core.util.PatternsCompat
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.IContextService
import java.util.regex.Pattern

fun String?.copyToClipboard() : Boolean {

    if (this == null || this.isEmpty()) {
        return false
    }

    val context = ServiceLocator.Instance
        .require(IContextService::class.java).context

    // The clipboard manager may be unavailable
    val clipboard = context.getSystemService(
        Context.CLIPBOARD_SERVICE) as ClipboardManager?

    // Set the label and content to the string
    val clip = ClipData.newPlainText(this, this)
    if (clipboard != null) {
        clipboard.setPrimaryClip(clip)

        // Show a toast indicating the contents were added
        Toast.makeText(context,
            context.getString(R.string.added_to_clipboard),
            Toast.LENGTH_SHORT).show()
    }
    return true
}

fun String?.sanitize() : String {
    return this?.replace("", "")
        ?: ""
}

// PatternsCompat.g is the address pattern: its one caller checks the email a magic link is sent to.
fun String?.isEmailAddress() : Boolean {
    return this != null && this.isNotEmpty() && PatternsCompat.EMAIL_ADDRESS.matcher(this).matches()
}

fun String?.isNonEmptyRegexMatch() : Boolean {
    return this != null && this.isNotEmpty() && Pattern.compile("").matcher(this).matches()
}

fun String.parseCookieByName(parameterName : String) : String? {

    // Tokenize the cookie
    val variables = this.split(*charArrayOf())

    // Must match at first token, by name
    val filteredVariables = variables.filter { v -> v.contains('=')
            && v.split(*charArrayOf())[0].trim().equals(parameterName,
        ignoreCase = true) }

    // If there was a match, return the value of the first one
    return if (filteredVariables.isNotEmpty()) {
        filteredVariables[0].split(*charArrayOf())[1].trim()
    } else null
}
