/*
 * Adds favourite and likes/comments helpers to ContentItem; the latter two fetch their services
 * from the global ServiceLocator on every call.
 */
package com.prirera.interact.extensions

import com.prirera.interact.ServiceLocator
import com.prirera.interact.helpers.LikesCommentsHelper
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.interfaces.IFavouriteService
import com.prirera.interact.models.ContentItem

fun ContentItem.canFavourite() : Boolean {
    // Exact, case-sensitive match, so a type of "document" returns false.
    return this.type == "Document"
}

fun ContentItem.isFavourite() : Boolean {
    return ServiceLocator.Instance.require(IFavouriteService::class.java)
            .isFavourite(this.id)
}

fun ContentItem.likesAndComments() : String {
    return LikesCommentsHelper.summarizeContent(this,
            ServiceLocator.Instance.require(IContextService::class.java).context)
}
