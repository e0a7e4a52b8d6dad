/*
 * Callback for each search query change, flagged when the query is submitted.
 */
package com.prirera.interact.main.interfaces

interface ISearchViewListener {
    fun onSearchQueryChanged(query: String, isSubmitted: Boolean)
}
