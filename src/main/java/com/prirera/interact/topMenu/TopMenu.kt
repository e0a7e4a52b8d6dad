/*
 * Holds the top menu response. getCall fetches it through the network API, and normalise prunes
 * the section tree at every depth so only sections with no module or module 501 remain.
 */
package com.prirera.interact.topMenu

import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

class TopMenu : Requestable<TopMenu>() {

    @SerializedName("Sections")
    var sections: MutableList<TopMenuSection>? = null

    /**
     * Edits each list in place, so the pruning shows through the sections property itself. A null
     * list at any level ends that branch of the recursion.
     */
    private fun normaliseSectionList(sections: MutableList<TopMenuSection>?) {
        sections?.let{
            // Keep only sections without a module (-1) or with module 501:
            sections.removeAll { it.getModuleId() != -1 && it.getModuleId() != 501 }
            // Now sanitise all nested child sections:
            sections.forEach { s -> normaliseSectionList(s.getChildItems()) }
        }
    }

    override fun getCall(api: INetworkApi, vararg params: String): Call<TopMenu> {
        return api.getTopMenu()
    }

    override fun normalise() {
        normaliseSectionList(sections)
    }

    override fun allowCancelOnError(): Boolean {
        return true
    }
}
