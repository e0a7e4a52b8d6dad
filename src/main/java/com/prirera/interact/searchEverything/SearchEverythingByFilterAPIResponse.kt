/*
 * Maps a filtered search response from JSON by its Gson field names, builds the network call from
 * string parameters, and after loading decodes HTML entities in each result's title and summary.
 * The number of params chooses which INetworkApi search method getCall calls, and normalise
 * depends on results having been filled from the response.
 */
package com.prirera.interact.searchEverything

import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import com.prirera.interact.searchEverything.model.ContentTypes
import com.prirera.interact.searchEverything.model.SearchResult
import org.apache.commons.text.StringEscapeUtils
import retrofit2.Call

/*
 * Response of a filtered SearchEverything request: the results and their content types.
 */

class SearchEverythingByFilterAPIResponse : Requestable<SearchEverythingByFilterAPIResponse>() {

    @SerializedName("SearchTerm")
    var searchTerm: String = ""

    @SerializedName("SearchExecutionTimeAsString")
    var searchExecutionTimeAsString: String = ""

    @SerializedName("Results")
    lateinit var results: List<SearchResult>

    @SerializedName("SearchExecutionTime")
    var searchExecutionTime: Int = 0

    @SerializedName("TotalResults")
    var totalResults: Int = 0

    @SerializedName("ContentTypes")
    lateinit var contentTypes: List<ContentTypes>

    override fun getCall(api: INetworkApi, vararg params: String): Call<SearchEverythingByFilterAPIResponse> {

        val contentTypeID: Int
        val pageSize: Int
        val pageNumber: Int

        // Any count other than 3 or 4 takes this branch, which reads params[0] through params[4]
        // and passes the last three on as strings.
        if (params.size != 3 && params.size != 4) {
            contentTypeID = params[0].toInt()
            pageSize = params[1].toInt()

            return api.searchEverything(contentTypeID, pageSize, params[2], params[3], params[4])
        }

        // With four params, the fourth is passed as a string after the numeric content type, page
        // size and page number.
        if (params.size != 3) {
            contentTypeID = params[0].toInt()
            pageSize = params[1].toInt()
            pageNumber = params[2].toInt()

            return api.searchSectionContent(contentTypeID, pageSize, pageNumber, params[3])
        }

        contentTypeID = params[0].toInt()
        pageSize = params[1].toInt()
        pageNumber = params[2].toInt()


        return api.searchSectionByDateDesc(contentTypeID, pageSize, pageNumber)
    }

    override fun normalise() {
        // results is lateinit, so this must run only after the response has set it; an entity such
        // as &amp; in a title becomes &.
        for (result in results) {
            result.title = StringEscapeUtils.unescapeHtml4(result.title)
            
            result.summary = StringEscapeUtils.unescapeHtml4(result.summary)
        }
    }

    override fun allowCancelOnError(): Boolean {
        return true
    }
}
