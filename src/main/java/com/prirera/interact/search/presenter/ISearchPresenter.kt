package com.prirera.interact.search.presenter

/**
 * Exposes the no-recents placeholder's resources and forwards filter changes to the presenter.
 */
interface ISearchPresenter {

    fun hasRecentSearches(): Boolean
    val noRecentsIconRes: Int
    val noRecentsTitleRes: Int
    val noRecentsBodyRes: Int

    fun setFilterEnabled(filter: String, enabled: Boolean)
}
