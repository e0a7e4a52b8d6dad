/*
 * Opens a single blog post whose id comes from a URL ending in "/blog/post/<digits>". For
 * ".../Blog/Post/42" the case-insensitive match gives 42; with no match postId is -1, and perform
 * still passes "-1" to EventHandler.
 */
package com.prirera.interact.navigation

import android.content.Context

import com.prirera.interact.helpers.EventHandler

import java.util.regex.Pattern
import java.util.regex.Pattern.CASE_INSENSITIVE

class SectionTypeBlogPost(url: String) : SectionType(url) {

    private val postId = blogPostPattern.matcher(url).let { matcher ->
        when {
            matcher.find() -> matcher.group(1)?.toInt() ?: -1
            else -> -1
        }
    }

    override fun perform(context: Context) {
        EventHandler.openBlogPost(postId.toString())
    }

    companion object {
        private val blogPostPattern: Pattern = Pattern.compile("^.*?(?:/blog/post/)(\\d+)$", CASE_INSENSITIVE)
    }
}
