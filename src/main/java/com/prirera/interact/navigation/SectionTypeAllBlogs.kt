/*
 * Navigation target that opens BlogsListingPageActivity. The init block checks the URL against
 * blogPattern, which needs "/blog/" followed by digits at the very end, e.g. ".../Blog/12";
 * perform starts the listing page whether or not that match succeeded.
 */
package com.prirera.interact.navigation

import android.content.Context
import android.content.Intent

import com.prirera.interact.activities.BlogsListingPageActivity

import java.util.regex.Pattern
import java.util.regex.Pattern.CASE_INSENSITIVE

class SectionTypeAllBlogs(url: String) : SectionType(url) {

    // The blog id is parsed but not kept; the listing page opens without it.
    init {
        blogPattern.matcher(url).let { matcher ->
            if (matcher.find()) {
                matcher.group(1)?.toInt()
            }
        }
    }

    override fun perform(context: Context) {
        context.startActivity(Intent(context, BlogsListingPageActivity::class.java))
    }

    companion object {
        private val blogPattern: Pattern = Pattern.compile("^.*?(?:/blog/)(\\d+)$", CASE_INSENSITIVE)
    }
}
