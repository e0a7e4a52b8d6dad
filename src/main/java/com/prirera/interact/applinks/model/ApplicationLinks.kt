/*
 * Wraps the links returned for one application side together with a count. It offers an empty
 * instance and resolves the colours of every contained link in one call.
 */
package com.prirera.interact.applinks.model

import com.google.gson.annotations.SerializedName

data class ApplicationLinks(
        @SerializedName("ApplicationLinks")
        val applicationLinks: List<ApplicationLink>,
        @SerializedName("ApplicationSide")
        val applicationSide: String,
        private val count: Int

) {
    companion object {
        fun createEmpty(): ApplicationLinks {
            // The empty instance has no links and a count of -1, so hasLinks on it returns false.
            return ApplicationLinks(ArrayList(), "", -1)
        }
    }

    fun hasLinks(): Boolean {
        return applicationLinks.isNotEmpty()
    }

    fun resolveColours() {
        for (link in applicationLinks) {
            link.resolveColours()
        }
    }

}
