/*
 * Gson-mapped response for featured blog posts that can also build its own Retrofit request,
 * letting it serve as a home widget item; the fields mirror the JSON keys named in the
 * annotations.
 */
package com.prirera.interact.blogs.allblogslisting.models

import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import com.prirera.interact.blogs.BlogPostItem
import com.prirera.interact.blogs.comments.models.BlogInfo
import com.prirera.interact.home.interfaces.IWidgetItem
import retrofit2.Call

class FeaturedBlogs : Requestable<FeaturedBlogs>(), IWidgetItem {
    @SerializedName("HasResults")
    var hasResults = false

    @SerializedName("Info")
    var info: BlogInfo? = null

    @SerializedName("Items")
    var items: List<BlogPostItem>? = null

    /**
     * Only params[0] is read, and it must parse as an Int, otherwise Integer.parseInt throws
     * NumberFormatException.
     */
    override fun getCall(api: INetworkApi, vararg params: String): Call<FeaturedBlogs> {
        return api.getFeaturedBlogs(Integer.parseInt(params[0]))
    }
}
