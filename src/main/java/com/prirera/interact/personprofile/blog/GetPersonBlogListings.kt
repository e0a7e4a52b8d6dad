/*
 * Acts both as the request for one person's blog posts and as the response model that Gson fills
 * from the Info, HasResults and Items JSON keys.
 */
package com.prirera.interact.personprofile.blog

import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import com.prirera.interact.blogs.BlogPostItem
import com.prirera.interact.blogs.comments.models.BlogInfo
import com.prirera.interact.home.interfaces.IWidgetItem
import retrofit2.Call

class GetPersonBlogListings : Requestable<GetPersonBlogListings>(), IWidgetItem {

    @SerializedName("Info")
    var info: BlogInfo? = null
    @SerializedName("HasResults")
    var hasResults: Boolean = false
    @SerializedName("Items")
    var items: MutableList<BlogPostItem>? = null

    override fun getCall(api: INetworkApi, vararg params: String): Call<GetPersonBlogListings> {
        // params[0] is the person id and params[1] the page size, both parsed with toInt, so a
        // non-numeric string throws NumberFormatException.
        return api.getPersonBlogPosts(params[0].toInt(), true, params[1].toInt())
    }
}
