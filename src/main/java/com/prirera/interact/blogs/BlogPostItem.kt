/*
 * Models a single blog post that Gson fills from the JSON keys named in the @SerializedName
 * annotations, and acts as its own request through Requestable, whose getCall builds the Retrofit
 * call that fetches it. The companion object converts between this model and ContentItem. One
 * direction keeps only the post id, like and comment counts and liked flag, and the other rebuilds
 * a sparse post from those same four values. toWidgetItems turns a list of posts into ContentItem
 * widget entries tagged as blog posts, also carrying title, author, summary, asset and date.
 */
package com.prirera.interact.blogs

import com.google.gson.annotations.SerializedName
import com.prirera.interact.api.INetworkApi
import com.prirera.interact.api.Requestable
import com.prirera.interact.home.interfaces.IWidgetItem
import com.prirera.interact.models.ContentItem
import retrofit2.Call

class BlogPostItem : Requestable<BlogPostItem>(), IWidgetItem {

    @SerializedName(value = "BlogId")
    val blogId: Int = 0

    @SerializedName(value = "PostId")
    var postId: Int = 0

    @SerializedName(value = "AssetId")
    var assetId: Int = 0

    @SerializedName(value = "Title")
    var title: String? = null

    @SerializedName(value = "MinutesToRead")
    var minutesToRead: Int = 0

    @SerializedName(value = "Summary")
    var summary: String? = null

    @SerializedName(value = "Body")
    var body: String? = null

    @SerializedName(value = "DateAdded")
    var dateAdded: String? = null

    @SerializedName(value = "IsPublished")
    var isPublished: Boolean = false

    @SerializedName(value = "IsFeatured")
    var isFeatured: Boolean = false

    @SerializedName(value = "TemplateId")
    var templateId: Int = 0

    /**
     * Declared val, so the null check in toWidgetItems smart-casts it and reads id and name
     * without !!.
     */
    @SerializedName(value = "Owner")
    val owner: Owner? = null

    /**
     * Starts as a zeroed, mutable instance so toBlogPostItem can write likes and comments straight
     * into it.
     */
    @SerializedName(value = "Stats")
    var stats: Stats = Stats(0, 0, 0)

    @SerializedName(value = "IsLiked")
    var isLiked: Boolean = false

    /**
     * Both params must be decimal integer strings in this order. Integer.parseInt throws
     * NumberFormatException otherwise, and fewer than two params throws
     * ArrayIndexOutOfBoundsException.
     */
    override fun getCall(api: INetworkApi, vararg params: String): Call<BlogPostItem> {
        return api.getBlogPost(Integer.parseInt(params[0]), Integer.parseInt(params[1]))
    }

    data class Owner(
            @SerializedName(value = "Id")
            val id: Int,
            @SerializedName(value = "AssetId")
            val assetId: Int,
            @SerializedName(value = "Name")
            val name: String,
            @SerializedName(value = "JobTitle")
            val jobTitle: String,
            @SerializedName(value = "PrimaryDepartment")
            val primaryDepartment: String,
            @SerializedName(value = "PrimaryLocation")
            val primaryLocation: String,
            @SerializedName(value = "PrimaryCompany")
            val primaryCompany: String)

    data class Stats(
            @SerializedName(value = "Likes")
            var likes: Int,
            @SerializedName(value = "Comments")
            var comments: Int,
            @SerializedName(value = "Shares")
            val shares: Int
    )

    companion object {

        /**
         * Copies only the like and comment state. For example, postId 42 with 3 likes, 1 comment
         * and isLiked true gives id "42", likeCount 3, commentCount 1 and isKey true.
         */
        fun toContentItem(item: BlogPostItem): ContentItem {
            val contentItem = ContentItem()
            contentItem.id = item.postId.toString()
            contentItem.likeCount = item.stats.likes
            contentItem.commentCount = item.stats.comments
            contentItem.isKey = item.isLiked
            return contentItem
        }

        /**
         * Reverses toContentItem for those four values only, so every other field keeps this
         * class's defaults, such as title null and blogId 0. An id of "42" becomes postId 42, and
         * a non-numeric id makes parseInt throw.
         */
        fun toBlogPostItem(item: ContentItem): BlogPostItem {
            val blogPostItem = BlogPostItem()
            blogPostItem.postId = Integer.parseInt(item.id)
            blogPostItem.stats.likes = item.likeCount
            blogPostItem.stats.comments = item.commentCount
            blogPostItem.isLiked = item.isKey
            return blogPostItem
        }

        /**
         * A null list yields an empty list, not null, and each post becomes exactly one entry in
         * input order.
         */
        fun toWidgetItems(list: List<BlogPostItem>?): List<IWidgetItem> {
            val widgetItems = ArrayList<IWidgetItem>()
            if (list != null) {
                for (item in list) {
                    val contentItem = ContentItem()
                    contentItem.id = item.postId.toString()
                    contentItem.likeCount = item.stats.likes
                    contentItem.commentCount = item.stats.comments

                    // Title and summary are assigned only when non-null, so a missing value leaves
                    // whatever the new ContentItem already holds.
                    if (item.title != null) {
                        contentItem.title = item.title!!
                    }
                    contentItem.assetId = item.assetId
                    if (item.owner != null) {
                        contentItem.authorId = item.owner.id
                        contentItem.author = item.owner.name
                    }
                    if (item.summary != null) {
                        contentItem.summary = item.summary!!
                    }
                    contentItem.type = "BlogPost"
                    contentItem.startDate = item.dateAdded
                    widgetItems.add(contentItem)
                }
            }

            return widgetItems
        }
    }
}
