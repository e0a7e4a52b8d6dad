/*
 * Describes the application links API call and its response body. After parsing, normalise
 * resolves colours and exposes the first group of links as applicationLinks.
 */
package com.prirera.interact.applinks.model

import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

class ApplinksRequest : Requestable<ApplinksRequest>() {

    override fun getCall(api: INetworkApi, vararg requestParams: String): Call<ApplinksRequest> {
        return api.applicationLinks
    }

    @SerializedName("HasResults")
    var hasResults: Boolean = false

    @SerializedName("Items")
    var items: List<ApplicationLinks>? = null

    override fun normalise() {
        // A null or empty items list leaves applicationLinks at its previous value.
        if (items.let { return@let !it.isNullOrEmpty() }) {
            items?.forEach {
                it.resolveColours()
            }
            // Only the first group is exposed; any later groups get their colours resolved but are
            // otherwise unused here.
            applicationLinks = items!![0]
        }
    }

    var applicationLinks: ApplicationLinks? = null
}
