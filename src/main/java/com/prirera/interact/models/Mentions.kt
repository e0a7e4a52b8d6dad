/*
 * Holds one page of mention search results, along with the total hit count and the search term
 * sent back by the server.
 */
package com.prirera.interact.models

import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

class Mentions : Requestable<Mentions>() {
    @SerializedName("SearchResults")
    var searchResults: List<MentionItem>? = null
    @SerializedName("TotalResults")
    var totalResults: Int = 0
    @SerializedName("SearchTerm")
    var searchTerm: String? = null

    override fun getCall(api: INetworkApi, vararg params: String): Call<Mentions> {
        // Exactly two params are required, and they are passed to searchMentions in order. Any
        // other count throws Error, which a catch on Exception does not stop.
        return if (params.size != 2) {
            throw Error("DEV ERROR: Invalid params")
        } else api.searchMentions(params[0], params[1])
    }
}
