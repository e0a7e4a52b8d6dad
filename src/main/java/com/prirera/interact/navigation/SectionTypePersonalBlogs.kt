/*
 * Opens a person's blog list for URLs of the form ".../person/<digits>?section=blog", matched
 * case-insensitively to the end. For ".../Person/9?Section=Blog" personId is 9; any other shape
 * gives -1, which is still passed to EventHandler.
 */
package com.prirera.interact.navigation

import android.content.Context

import com.prirera.interact.helpers.EventHandler

import java.util.regex.Pattern
import java.util.regex.Pattern.CASE_INSENSITIVE

class SectionTypePersonalBlogs(url: String) : SectionType(url) {

    private val personId = personalBlogsPattern.matcher(url).let { matcher ->
        when {
            matcher.find() -> matcher.group(1)?.toInt() ?: -1
            else -> -1
        }
    }

    override fun perform(context: Context) {
        EventHandler.openPersonBlogs(personId, context)
    }

    companion object {
        private val personalBlogsPattern: Pattern = Pattern.compile("^.*?(?:/person/)(\\d+)\\?section=blog$", CASE_INSENSITIVE)
    }
}
