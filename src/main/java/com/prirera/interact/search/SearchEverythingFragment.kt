/*
 * Search fragment over all content whose initial query is stored by setSearchQuery and copied into
 * the presenter when it is created in onAttach. The query must therefore be set before the
 * fragment attaches.
 */
package com.prirera.interact.search

import com.prirera.interact.search.presenter.BaseSearchPresenter
import com.prirera.interact.search.presenter.SearchEverythingPresenter
import com.prirera.interact.searchEverything.model.SearchResult
import com.prirera.interact.searchEverything.model.SearchResultsCellState

class SearchEverythingFragment : BaseSearchFragment<SearchResult, SearchResultsCellState>() {

    private var searchQuery = ""

    fun setSearchQuery(searchQuery: String) {
        this.searchQuery = searchQuery
    }

    override fun createPresenter(): BaseSearchPresenter<SearchResult, SearchResultsCellState> {
        val presenter = SearchEverythingPresenter(context!!)
        presenter.query = searchQuery
        return presenter
    }
}
