/*
 * Opens ContentAreaActivity for a section whose id is read from a "Section=" or "subSection="
 * parameter anywhere in the URL. For "...?subSection=7&x=1" sectionId is 7; with no match it is
 * -1. The intent carries the id and the title, falling back to an empty string when title is null.
 */
package com.prirera.interact.navigation

import android.content.Context
import android.content.Intent

import com.prirera.interact.activities.ContentAreaActivity
import com.prirera.interact.extensions.safeStartActivity

import java.util.regex.Pattern
import java.util.regex.Pattern.CASE_INSENSITIVE

class SectionTypeCategory(url: String) : SectionType(url){

    private val sectionId = sectionPattern.matcher(url).let { matcher ->
        if (matcher.find()) {
            matcher.group(1)?.toInt() ?: -1
        } else {
            -1
        }
    }

    override fun perform(context: Context) {
        val intent = Intent(context, ContentAreaActivity::class.java)
        intent.putExtra("SectionId", sectionId)
        intent.putExtra("Title", title ?: "")
        context.safeStartActivity(intent)
    }

    companion object {
        private val sectionPattern: Pattern = Pattern.compile("^.*?(?:sub)?(?:Section=)(\\d+).*$", CASE_INSENSITIVE)
    }
}
