/*
 * Hands the whole URL unparsed to PersonProfileHelper.sendEmail.
 */
package com.prirera.interact.navigation

import android.content.Context

import com.prirera.interact.helpers.PersonProfileHelper

class SectionTypeEmail(url: String) : SectionType(url){

    override fun perform(context: Context) {
        PersonProfileHelper.sendEmail(context, url)
    }
}
