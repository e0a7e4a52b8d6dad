/*
 * Hands the section's url to PersonProfileHelper.dialPhone when the section is performed.
 */
package com.prirera.interact.navigation

import android.content.Context

import com.prirera.interact.helpers.PersonProfileHelper

class SectionTypeTelephone(url: String) : SectionType(url) {
    override fun perform(context: Context) {
        PersonProfileHelper.dialPhone(context, url)
    }
}
