/*
 * Marks only search results whose type is "page", ignoring case, as favouritable.
 */
package com.prirera.interact.extensions

import com.prirera.interact.searchEverything.model.SearchResult
import java.util.Locale

fun SearchResult.canFavourite(): Boolean {
    return this.type!!.lowercase(Locale.ENGLISH) == "page"
}
