/*
 * Holds the data for one favourites row, and its isPlaceholder and isHeader flags decide which
 * layout FavouritesAdapter uses for it.
 */
package com.prirera.interact.favourites.model

import java.util.Date

data class FavouritesCellState(
    val id: String?,
    val date: Date?,
    val title: String?,
    val author: String?,
    val authorId: Int?,
    val summary: String?,
    val personImage: String?,
    val url: String?,
    val assetId: Int?,
    var isFavourite: Boolean,
    var isPlaceholder: Boolean,
    var isHeader: Boolean
) {
    /**
     * Builds a loading placeholder with an empty id and an authorId of -1.
     */
    constructor() : this("", null, null, null, -1, null, null, null, null, false, true, false)

    /**
     * Builds a normal content cell with both layout flags false, passing the isRead argument
     * through as isFavourite.
     */
    constructor(id: String?, date: Date?, title: String?, author: String?, authorId: Int?, summary: String?, personImage: String?, url: String?, assetId: Int?, isRead: Boolean) : this(
        id,
        date,
        title,
        author,
        authorId,
        summary,
        personImage,
        url,
        assetId,
        isRead,
        false,
        false
    )
}
