package com.prirera.interact.search.presenter

/**
 * Exposes search state counts and forwards filter changes to the presenter.
 */
interface ISearchPresenter {

    fun hasRecentSearches(): Boolean
    val resultCount: Int
    val currentPage: Int
    val recentCount: Int

    fun applyFilter(filter: String, shouldApply: Boolean)
}
