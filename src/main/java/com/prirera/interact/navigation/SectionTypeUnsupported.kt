/*
 * Performing this section ignores its url and shows the content-not-supported popup from string
 * resources.
 */
package com.prirera.interact.navigation

import android.content.Context

import com.prirera.interact.R
import com.prirera.interact.helpers.PopupHelper

class SectionTypeUnsupported(url: String) : SectionType(url) {
    override fun perform(context: Context) {
        PopupHelper.showMessage(context, R.string.content_not_supported_title, R.string.content_not_supported)
    }
}
