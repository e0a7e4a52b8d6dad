package com.prirera.interact.search

/**
 * Filters search results by a text query.
 */
interface ISearchResultsFilter {
    fun setFilterQuery(query: String)
    fun applyFilter(query: String)
}
