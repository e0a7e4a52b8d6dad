/*
 * Favourite is both the record that each entry of the favourites response is mapped into, through
 * the Gson SerializedName keys, and the request that fetches that list. Once an entry is filled,
 * normalise tidies its name and summary with StringHelper and turns the author id, which arrives
 * as a string, into a number.
 */
package com.prirera.interact.models.favourites

import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import com.prirera.interact.helpers.StringHelper
import retrofit2.Call

class Favourite : Requestable<List<Favourite>>() {
    @SerializedName("Name")
    var name: String? = null

    @SerializedName("Id")
    var id: String? = null

    @SerializedName("Summary")
    var summary: String? = null

    /**
     * Raw author id as sent in the response; normalise reads it to set authorId.
     */
    @SerializedName("AuthorId")
    private var authorIdString: String? = null

    @SerializedName("AuthorName")
    var author: String? = null

    /**
     * Set by normalise from authorIdString rather than read under the AuthorId key, which
     * authorIdString takes.
     */
    var authorId: Int? = null

    @SerializedName("Url")
    var url: String? = null

    @SerializedName("AssetId")
    var assetId: Int = 0

    @SerializedName("DateAdded")
    private var dateAdded: String? = null

    @SerializedName("DateAddedUtc")
    var dateAddedUtc: String? = null

    @SerializedName("LastUpdatedDate")
    private var lastUpdatedDate: String? = null

    @SerializedName("LastUpdatedDateUtc")
    private var lastUpdatedDateUtc: String? = null

    @SerializedName("PersonImage")
    var personImage: String? = null

    /**
     * The params are ignored, because the call always fetches the whole favourites list.
     */
    override fun getCall(api: INetworkApi, vararg params: String): Call<List<Favourite>> {
        return api.getFavourites()
    }

    override fun normalise() {
        this.name = StringHelper.formatText(this.name)
        this.summary = StringHelper.formatText(this.summary)

        // Starts at -1 so that a missing, empty or unparsable id all end as -1: "42" gives 42,
        // while "abc" keeps -1.
        this.authorId = -1
        if (!this.authorIdString.isNullOrEmpty()) {
            try {
                this.authorId = Integer.parseInt(this.authorIdString)
            } catch (ignored: Exception) { /* An invalid id is ignored and authorId stays -1 */ }

        }
    }

    companion object

}
