/*
 * Starts MainActivity and then posts two events on the shared Otto Bus: first a tab change, then a
 * search carrying the query taken from the URL.
 */
package com.prirera.interact.navigation

import android.content.Context
import android.content.Intent

import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.MainActivity
import com.prirera.interact.events.RequestSearchEvent
import com.prirera.interact.events.RequestTabChangeEvent
import com.squareup.otto.Bus

import java.util.regex.Pattern
import java.util.regex.Pattern.CASE_INSENSITIVE

class SectionTypeSearch(url: String) : SectionType(url) {
    /**
     * The query is the text after the first "q=", up to the next "&" or line break, left
     * URL-encoded. For example, "...?q=annual%20report&page=2" gives "annual%20report", and a URL
     * with no "q=" gives an empty string.
     */
    private val query = searchPattern.matcher(url).let { matcher ->
        when {
            matcher.find() -> matcher.group(1) ?: ""
            else -> ""
        }
    }

    override fun perform(context: Context) {
        context.startActivity(Intent(context, MainActivity::class.java))
        ServiceLocator.Instance.require(Bus::class.java).run {
            // Tab 4 is the search tab.
            post(RequestTabChangeEvent(4))
            post(RequestSearchEvent(query))
        }
    }

    companion object {
        private val searchPattern: Pattern = Pattern.compile("^.*?q=([^\\n\\r&]*)&?.*$", CASE_INSENSITIVE)
    }
}
