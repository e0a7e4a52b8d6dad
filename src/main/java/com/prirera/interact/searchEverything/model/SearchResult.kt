/*
 * Holds one search hit as parsed from JSON by Gson, with each property filled from the key named
 * in its SerializedName. Nullable properties stay null when their key is absent. The non-null
 * defaults (false, 0 and -1) stand in for missing keys because the class has a no-argument
 * constructor that runs the initializers.
 */
package com.prirera.interact.searchEverything.model

import com.google.gson.annotations.SerializedName

class SearchResult {

    @SerializedName("Id")
    val id: String? = null

    @SerializedName("Title")
    var title: String? = null

    @SerializedName("Summary")
    var summary: String? = null

    @SerializedName("Url")
    val url: String? = null

    @SerializedName("Type")
    val type: String? = null

    @SerializedName("IsBestBet")
    val isBestBet: Boolean = false

    @SerializedName("AvatarId")
    val avatarId:Int = 0

    @SerializedName("Author")
    val author: String? = null

    /**
     * Nullable, unlike avatarId, so a missing author id is null rather than 0.
     */
    @SerializedName("AuthorId")
    val authorId: Int? = null

    @SerializedName("JobTitle")
    val jobTitle: String? = null


    @SerializedName("Location")
    private var location: String? = null

    @SerializedName("IsKey")
    private var isKey: Boolean? = null

    @SerializedName("Attachments")
    private var attachments: List<Attachments>? = null

    @SerializedName("DateAdded")
    private var dateAdded: String? = null

    @SerializedName("DateUpdated")
    private var dateUpdated: String? = null

    @SerializedName("CommentsAllowed")
    private var commentsAllowed: Boolean? = null

    @SerializedName("NoOfLikes")
    val noOfLikes: Int? = null

    @SerializedName("NoOfComments")
    val noOfComments: Int? = null


    /**
     * Reads as -1 when the response has no TopSectionId.
     */
    @SerializedName("TopSectionId")
    val topSectionId: Int = -1
}
