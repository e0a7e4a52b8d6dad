package com.prirera.interact.search

/**
 * Filters search results by content type.
 */
interface ISearchResultsFilter {
    fun removeFilter(type: String)
    fun addFilter(type: String)
}
