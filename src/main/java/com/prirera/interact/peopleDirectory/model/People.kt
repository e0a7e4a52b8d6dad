/*
 * Holds one page of the people directory as Gson reads it from the TotalResults, Limit, Offset and
 * Results fields. It also picks the API call that fetches that page.
 */
package com.prirera.interact.peopleDirectory.model

import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import com.prirera.interact.models.Person
import retrofit2.Call

class People(var isSearch: Boolean = false) : Requestable<People>() {
    @SerializedName("TotalResults")
    var totalResults: Int = 0

    @SerializedName("Limit")
    var limit: Int = 0

    @SerializedName("Offset")
    var offset: Int = 0

    @SerializedName("Results")
    lateinit var results: List<Person>

    /**
     * Two params (offset, limit) call getPeople, and three params (offset, limit, query) call
     * searchPeople. Any other count throws an Error, and a non-numeric offset or limit makes
     * parseInt throw NumberFormatException.
     */
    override fun getCall(api: INetworkApi, vararg params: String): Call<People> {
        return if (params.size == 2) {
            api.getPeople(Integer.parseInt(params[0]),
                    Integer.parseInt(params[1]))
        } else if (params.size == 3) {
            api.searchPeople(Integer.parseInt(params[0]),
                    Integer.parseInt(params[1]),
                    params[2])
        } else {
            throw Error("DEV ERROR: Invalid params")
        }
    }

    /**
     * Returns the flag given to the constructor, which defaults to false.
     */
    override fun allowCancelOnError(): Boolean {
        return this.isSearch
    }
}
