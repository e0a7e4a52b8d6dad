/*
 * Holds the display state of one search result cell, built either blank as a placeholder, from
 * explicit values, or from a parsed SearchResult. All secondary constructors delegate to the
 * thirteen-argument primary constructor, so that argument order must be kept in step. Like and
 * comment counts live outside the primary constructor and are filled only by the SearchResult
 * constructor. equals, hashCode and toString cover the thirteen primary properties and leave the
 * counts out.
 */
package com.prirera.interact.searchEverything.model

import com.prirera.interact.extensions.canFavourite

/**
 * Only isFavourite and isPlaceholder are mutable among the constructor properties, so a cell can
 * be toggled in place after creation.
 */
class SearchResultsCellState(val searchTitleResult: String?,
                             val searchValueResult: String?,
                             val searchImageAssetID: Int,
                             val searchResultID: String?,
                             val searchResultType: String?,
                             val searchResultURL: String?,
                             val searchResultJobTitle: String?,
                             val searchResultIsBestBet: Boolean,
                             val isSection: Boolean,
                             val isSectionBestBet: Boolean,
                             val canFavourite: Boolean,
                             var isFavourite:Boolean,
                             var isPlaceholder: Boolean) {

    /**
     * Creates a placeholder cell: single-space title and value, empty strings elsewhere, all flags
     * false and isPlaceholder true.
     */
    constructor(): this(" ",
                        " ",
                        0,
                        "",
                        "",
                        "",
                        "",
                        false,
                        false,
                        false,
                        false,
                        false,
                        true)


    /**
     * Takes every value except the placeholder flag, which it sets to false.
     */
    constructor(searchTitleResult: String?,
                searchValueResult: String?,
                searchImageAssetID: Int,
                searchResultID: String?,
                searchResultType: String?,
                searchResultURL: String?,
                searchResultJobTitle: String?,
                searchResultIsBestBet: Boolean,
                isSection: Boolean,
                isSectionBestBet: Boolean,
                canFavourite: Boolean,
                isFavourite:Boolean) : this(searchTitleResult,
                                            searchValueResult,
                                            searchImageAssetID,
                                            searchResultID,
                                            searchResultType,
                                            searchResultURL,
                                            searchResultJobTitle,
                                            searchResultIsBestBet,
                                            isSection,
                                            isSectionBestBet,
                                            canFavourite,
                                            isFavourite,
                                            false)

    /**
     * Maps a SearchResult: author fills the job-title slot, canFavourite comes from item.canFavourite(),
     * and isSection, isSectionBestBet and isFavourite start false.
     */
    constructor(item: SearchResult): this(item.title,
                                         item.summary,
                                         item.avatarId,
                                         item.id,
                                         item.type,
                                         item.url,
                                         item.author,
                                         item.isBestBet,
                                         false,
                                         false,
                                         item.canFavourite(),
                                         false,
                                         false) {
        item.authorId?.toInt()
        val likes = item.noOfLikes
        // A null like count from the response becomes 0. Because the constructor body runs after
        // the property initializers below, this assignment overrides their default.
        this.noOfLikes = if (likes != null) { likes } else { 0 }

        val comments = item.noOfComments
        // Treats a null comment count the same way, so a response without NoOfComments shows 0.
        this.noOfComments = if (comments != null) { comments } else { 0 }
    }

    /**
     * Defaults to 0 for cells built by the other constructors, which never set it.
     */
    var noOfLikes: Int = 0

    var noOfComments: Int = 0

    /**
     * Compares only the thirteen primary properties, so two cells that differ only in noOfLikes or
     * noOfComments are equal.
     */
    override fun equals(other: Any?): Boolean {

        if (this === other) return true

        if (other is SearchResultsCellState) {
            if (searchTitleResult == other.searchTitleResult &&
                    searchValueResult == other.searchValueResult &&
                    searchImageAssetID == other.searchImageAssetID &&
                    searchResultID == other.searchResultID &&
                    searchResultType == other.searchResultType &&
                    searchResultURL == other.searchResultURL &&
                    searchResultJobTitle == other.searchResultJobTitle &&
                    searchResultIsBestBet == other.searchResultIsBestBet &&
                    isSection == other.isSection &&
                    isSectionBestBet == other.isSectionBestBet &&
                    canFavourite == other.canFavourite &&
                    isFavourite == other.isFavourite &&
                    isPlaceholder == other.isPlaceholder) {
                return true
            }
        }

        return false
    }

    /**
     * Combines the same thirteen properties that equals compares, so equal cells get equal hashes.
     * Null strings add 0 and booleans add 1 or 0. For example, a title-only cell with every other
     * value null or false hashes to the title's hash times 31 to the twelfth power, with Int
     * overflow.
     */
    override fun hashCode(): Int {

        var result = searchTitleResult?.hashCode() ?: 0
        result = 31 * result + (searchValueResult?.hashCode() ?: 0)
        result = 31 * result + searchImageAssetID.hashCode()
        result = 31 * result + (searchResultID?.hashCode() ?: 0)
        result = 31 * result + (searchResultType?.hashCode() ?: 0)
        result = 31 * result + (searchResultURL?.hashCode() ?: 0)
        result = 31 * result + (searchResultJobTitle?.hashCode() ?: 0)
        result = 31 * result + (if (searchResultIsBestBet) 1 else 0)
        result = 31 * result + (if (isSection) 1 else 0)
        result = 31 * result + (if (isSectionBestBet) 1 else 0)
        result = 31 * result + (if (canFavourite) 1 else 0)
        result = 31 * result + (if (isFavourite) 1 else 0)
        result = 31 * result + (if (isPlaceholder) 1 else 0)
        return result
    }

    /**
     * Lists the same thirteen properties and omits the like and comment counts.
     */
    override fun toString(): String {
        return "SearchResultsCellState(searchTitleResult=$searchTitleResult, " +
                "searchValueResult=$searchValueResult, " +
                "searchImageAssetID=$searchImageAssetID, " +
                "searchResultID=$searchResultID, " +
                "searchResultType=$searchResultType, " +
                "searchResultURL=$searchResultURL, " +
                "searchResultJobTitle=$searchResultJobTitle, " +
                "searchResultIsBestBet=$searchResultIsBestBet, " +
                "isSection=$isSection, " +
                "isSectionBestBet=$isSectionBestBet, " +
                "canFavourite=$canFavourite, " +
                "isFavourite=$isFavourite, " +
                "isPlaceholder=$isPlaceholder)"
    }
}
