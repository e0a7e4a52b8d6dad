/*
 * Opens a person's profile by an id taken from a URL ending in "/person/<digits>" or
 * "Directory/Entry.aspx?person=<digits>". For ".../Directory/Entry.aspx?person=15" personId is 15;
 * any other shape gives -1. toString appends the parsed id to the base text.
 */
package com.prirera.interact.navigation

import android.content.Context

import com.prirera.interact.helpers.EventHandler

import java.util.regex.Pattern
import java.util.regex.Pattern.CASE_INSENSITIVE

class SectionTypePersonProfile(url: String) : SectionType(url){

    private val personId = personPattern.matcher(url).let { matcher ->
        if (matcher.find()) {
            matcher.group(1)?.toInt() ?: -1
        } else {
            -1
        }
    }

    override fun perform(context: Context) {
        EventHandler.openPersonProfile(personId, context)
    }

    override fun toString() = "${super.toString()} $personId"

    companion object {
        private val personPattern: Pattern = Pattern.compile("^.*?(?:/person/|Directory/Entry.aspx\\?person=)(\\d+)$", CASE_INSENSITIVE)
    }
}
