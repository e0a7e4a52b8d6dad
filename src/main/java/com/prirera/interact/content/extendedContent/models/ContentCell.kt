package com.prirera.interact.content.extendedContent.models

import com.prirera.interact.models.ContentItem

/**
 * A model used for displaying content cells
 *
 * @property id String
 * @property authorId Int
 * @property authorName String
 * @property title String
 * @property summary String
 * @property likesAndComments String
 * @property assetId Int
 * @property isPlaceholder Boolean
 * @property canFavourite Boolean
 * @property isFavourite Boolean
 * @property contentItem ContentItem
 */
class ContentCell(val id: String,
                  val authorId: Int,
                  val authorName: String,
                  val title: String,
                  val summary: String,
                  var likesAndComments: String,
                  val assetId: Int,
                  val isPlaceholder: Boolean,
                  val canFavourite: Boolean,
                  var isFavourite: Boolean,
                  val contentItem: ContentItem?
) {
    /**
     * Placeholder cell with blank text, authorId -1, assetId 0, favouriting off and no content
     * item. The presenter uses it for null entries in a page.
     */
    constructor(isPlaceholder: Boolean) : this("", -1, "",
            "", "", "", 0, isPlaceholder, false, false, null)
}
