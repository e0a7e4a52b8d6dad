package com.prirera.interact.search.presenter

/**
 * Exposes search state counts and forwards filter changes to the presenter.
 */
interface ISearchPresenter {

    fun hasRecentSearches(): Boolean
    fun getResultCount(): Int
    fun getCurrentPage(): Int
    fun getRecentCount(): Int

    fun applyFilter(filter: String, shouldApply: Boolean)
}
