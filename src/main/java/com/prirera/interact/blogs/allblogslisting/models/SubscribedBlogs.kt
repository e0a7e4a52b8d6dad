/*
 * Gson-mapped response for posts from subscribed blogs that can also build its own Retrofit
 * request, letting it serve as a home widget item; the fields mirror the annotated JSON keys.
 */
package com.prirera.interact.blogs.allblogslisting.models

import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import com.prirera.interact.blogs.BlogPostItem
import com.prirera.interact.blogs.comments.models.BlogInfo
import com.prirera.interact.home.interfaces.IWidgetItem
import retrofit2.Call

class SubscribedBlogs : Requestable<SubscribedBlogs>(), IWidgetItem {
    @SerializedName("HasResults")
    var hasResults = false

    @SerializedName("Info")
    var info: BlogInfo? = null

    @SerializedName("Items")
    var items: List<BlogPostItem>? = null

    override fun getCall(api: INetworkApi, vararg params: String): Call<SubscribedBlogs> {
        // params[0] must parse as an Int or NumberFormatException is thrown; the second argument
        // to getSubscribedBlogs is always the literal 0.
        return api.getSubscribedBlogs(Integer.parseInt(params[0]), 0)
    }
}
