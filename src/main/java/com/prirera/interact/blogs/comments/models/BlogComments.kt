package com.prirera.interact.blogs.comments.models

import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import retrofit2.Call

class BlogComments : Requestable<BlogComments>() {
    @SerializedName("Items")
    var items: List<BlogComment>? = null
    @SerializedName("HasResults")
    var hasResults: Boolean = false
    @SerializedName("Info")
    var info: BlogInfo? = null

    /**
     * params must hold two integer strings, blog id first and then post id. Fewer values
     * throws an index error, and non-numeric values throw NumberFormatException. The count 50 and
     * "descending" are always fixed.
     */
    override fun getCall(api: INetworkApi, vararg params: String): Call<BlogComments> {
        val blogId = params[0].toInt()
        val postId = params[1].toInt()
        return api.getBlogComments(blogId, postId, 50, "descending")
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as BlogComments // Checked via earlier IF.
        if (items != other.items) return false
        if (hasResults != other.hasResults) return false
        return if (info != other.info) false else true
    }

    /**
     * This hashes the same three fields that equals compares, so equal objects always get equal
     * hashes.
     */
    override fun hashCode(): Int {
        var result = items?.hashCode() ?: 0
        result = 31 * result + hasResults.hashCode()
        result = 31 * result + (info?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BlogComments(items=$items, hasResults=$hasResults, info=$info)"
    }
}
