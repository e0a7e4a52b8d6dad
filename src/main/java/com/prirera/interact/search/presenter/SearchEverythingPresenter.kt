/*
 * Turns paged "search everything" results into the rows of a results list, and routes clicks on
 * those rows and on recent searches. Each page request combines the lower-cased query with the
 * chosen type filters, joined by commas. The response goes to the PagingManager, and each result
 * is mapped to a cell state. showResults then rebuilds cellList with header rows. The click
 * handler and the favourite subscriber both work on that same list by position or id.
 * onFavouriteChanged only gets events between onSearchOpened and onSearchClosed, because those two
 * calls register and unregister this presenter on the Bus.
 */
package com.prirera.interact.search.presenter

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import bolts.Task

import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.events.FavouriteChangedEvent
import com.prirera.interact.extensions.canFavourite
import com.prirera.interact.helpers.EventHandler
import com.prirera.interact.helpers.PagingManager
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.interfaces.IDatabaseService
import com.prirera.interact.interfaces.IFavouriteService
import com.prirera.interact.main.BaseRecentsSearchAdapter
import com.prirera.interact.models.IBaseRecentRecord
import com.prirera.interact.search.ISearchResultsFilter
import com.prirera.interact.searchEverything.SearchEverythingByFilterAPIResponse
import com.prirera.interact.searchEverything.adapter.RecentSearchEverythingAdapter
import com.prirera.interact.searchEverything.adapter.SearchResultsAdapter
import com.prirera.interact.searchEverything.model.RecentSearchEverythingRecords
import com.prirera.interact.searchEverything.model.SearchResult
import com.prirera.interact.searchEverything.model.SearchResultsCellState
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

import java.util.Locale

class SearchEverythingPresenter(private val context: Context) :
    BaseSearchPresenter<SearchResult, SearchResultsCellState>(),
    ISearchResultsFilter {

    /**
     * Compared with a cell's searchResultType to choose how a click opens the item; any other type
     * is opened by its URL.
     */
    private val personType = "Person"
    private val blogPostType = "Blog Post"
    /**
     * Holds the rows exactly as the results adapter shows them, header and extra cells included,
     * so adapter positions index straight into it.
     */
    private var cellList = ArrayList<SearchResultsCellState>()
    /**
     * Type filters sent with every page request; addFilter does not check for duplicates, so a
     * type can appear more than once.
     */
    private val searchTypes: ArrayList<String> = ArrayList()

    /**
     * The cast holds because createRecentAdapter returns a RecentSearchEverythingAdapter.
     */
    private val recentAdapter: RecentSearchEverythingAdapter
        get() = recentSearchAdapter as RecentSearchEverythingAdapter


    private fun getResultsAdapter(): SearchResultsAdapter {
        return searchResultsAdapter as SearchResultsAdapter
    }

    private fun getLowerCaseSearchTerm(): String {
        return query.toLowerCase(Locale.ENGLISH)
    }

    override fun configureAdapters() {
        getResultsAdapter().setOnItemClickListener(object : SearchResultsAdapter.ClickListener() {
            override fun onItemClick(position: Int, view: View?) {
                // keep a reference to the search term
                updateQuery(query)

                // now handle the click
                handleClick(position)
            }

            private fun handleClick(position: Int) {
                hideKeyboard()
                // The position counts header rows too, because it indexes cellList rather than the
                // raw results.
                val item = cellList[position]

                // Person and Blog Post ids are parsed with toInt, so a non-numeric id throws
                // NumberFormatException; the !! calls throw if the type, id or URL is null.
                if (item.searchResultType!! == personType) {
                    openPersonProfile(item.searchResultID!!.toInt())
                } else if (item.searchResultType == blogPostType) {
                    openBlogPost(item.searchResultID!!.toInt())
                } else {
                    EventHandler.openUrlInSection(item.searchResultURL!!, context, item.searchTitleResult)
                }
            }
        })

        recentAdapter.setOnItemClickListener(object : SearchResultsAdapter.ClickListener() {
            override fun onItemClick(position: Int, view: View?) {
                handleClick(position)
            }

            private fun handleClick(position: Int) {
                // A header row's clear button clears the recents; only records of the
                // SearchEverythingTerm type are resubmitted as a query.
                val item = recentAdapter.getItem(position) as BaseRecentsSearchAdapter.IListItem
                if (item is BaseRecentsSearchAdapter.Item) {
                    if (item.record.type == RecentSearchEverythingRecords.RecordType.SearchEverythingTerm.ordinal) {
                        val searchTerm = item.record.term
                        submitQuery(searchTerm!!)
                    }
                } else if (item is BaseRecentsSearchAdapter.Header) {
                    clearRecents()
                }
            }
        })
    }

    /**
     * Must pair with onSearchClosed; registering on the Bus is what lets onFavouriteChanged
     * receive events.
     */
    override fun onSearchOpened() {
        ServiceLocator.Instance.require(Bus::class.java).register(this)
    }

    override fun deleteRecentRecords() {
        databaseService.clearRecentSearchRecords()
    }

    override fun onSearchClosed() {
        ServiceLocator.Instance.require(Bus::class.java).unregister(this)
    }

    override fun setupRecyclerView() {
        super.setupRecyclerView()
        // The new list starts empty, so clicks and favourite updates find no rows until
        // showResults fills it.
        cellList = ArrayList()
    }

    override fun trackSearch(query: String) {
        ServiceLocator.Instance.require(IAnalyticsService::class.java).trackSearch(query)
    }

    override fun addRecentSearch(newText: String) {
        databaseService.addRecentSearchRecord(RecentSearchEverythingRecords.createForTerm(newText))
    }

    @Subscribe
    fun onFavouriteChanged(e: FavouriteChangedEvent) {
        // IDs are compared as strings: an id of 42 becomes "42" and matches e.id "42", while a
        // null id becomes "null". Every matching row is updated, and the adapter is refreshed once
        // per match.
        for (item in cellList) {
            if ("" + item.searchResultID == e.id) {
                item.isFavourite = e.isFavourite
                searchResultsAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun createPagingManager(): PagingManager<SearchResult> {
        return PagingManager(this, pageSize)
    }

    override fun createRecentAdapter(): BaseRecentsSearchAdapter {
        return RecentSearchEverythingAdapter()
    }

    override fun createResultsAdapter(): RecyclerView.Adapter<*> {
        return SearchResultsAdapter(cellList)
    }

    override val noResultsText: String
        get() = context.getString(R.string.search_everything_no_result_body)

    override fun removeFilter(type: String) {
        // Removes only the first matching entry; addFilter adds without checking for duplicates,
        // so adding a type twice needs two removals.
        searchTypes.remove(type)
        // Restarts paging so the next pages are fetched with the changed filter list.
        reloadPaging()
    }

    override fun addFilter(type: String) {
        searchTypes.add(type)
        reloadPaging()
    }

    override val noRecentsIconRes: Int
        get() = R.drawable.ic_empty_search_everything

    override val noRecentsTitleRes: Int
        get() = R.string.search_norecents_title

    override val noRecentsBodyRes: Int
        get() = R.string.search_norecents_body


    override fun createEmptyCell(): SearchResultsCellState {
        return SearchResultsCellState()
    }

    override fun queryRecentRecords(db: IDatabaseService): List<IBaseRecentRecord> {
        return db.recentSearchRecords as List<IBaseRecentRecord>
    }

    override fun createSearchTask(start: Int, count: Int, searchTerm: String): Task<*> {
        val task = SearchEverythingByFilterAPIResponse()
        // Builds the filter parameter from the list's toString form, for example [Person, Blog
        // Post] becomes "[Person, Blog Post]", then "Person, Blog Post", then "Person,Blog Post".
        // An empty list ends as an empty string.
        var searchTypesString = searchTypes.toString()
        searchTypesString = searchTypesString.replace("[", "", true)
        searchTypesString = searchTypesString.replace("]", "", true)
        searchTypesString = searchTypesString.replace(", ", ",", true)

        // The offset and pageSize are sent as strings, and the term is lower-cased with
        // Locale.ENGLISH so the result does not depend on the device locale.
        return task.get(start.toString(), pageSize.toString(), getLowerCaseSearchTerm(), searchTypesString, "")
    }

    override fun handleTaskResult(task: Task<*>, mgr: PagingManager<SearchResult>, start: Int, version: Int) {
        // The version is passed back unchanged so the PagingManager can match the loaded page to
        // the request that asked for it.
        val rep = task.result as SearchEverythingByFilterAPIResponse
        mgr.onPageLoaded(rep.results, start, rep.totalResults, version)
    }

    /**
     * Result rows set both header flags to false; the favourite state is read from
     * IFavouriteService when the row is mapped and is later kept current by onFavouriteChanged.
     */
    override fun toCellState(item: SearchResult): SearchResultsCellState {
        return SearchResultsCellState(
            item.title
            , item.summary
            , item.avatarId
            , item.id
            , item.type
            , item.url
            , item.jobTitle
            , item.isBestBet
            , false
            , false
            , item.canFavourite()
            , ServiceLocator.Instance.require(IFavouriteService::class.java).isFavourite(item.id)
            , false
        )
    }

    /**
     * Rebuilds cellList from scratch. For example, [A best bet, B best bet, C, D] becomes [Best
     * bet header, A, B, Results header, C, D], and [C, D] becomes [Results header, C, D]. An empty
     * input leaves cellList empty.
     */
    public override fun showResults(results: ArrayList<SearchResultsCellState>) {
        // Add headers
        val resultsCount = results.size
        cellList.clear()
        var added = false
        for (itemIndex in 0 until resultsCount) {
            val item: SearchResultsCellState = results[itemIndex]
            // The best-bet header appears only when the first result is a best bet; best bets that
            // come later get no header of their own.
            if (itemIndex == 0 && results[itemIndex].searchResultIsBestBet) {
                //add the header
                cellList.add(
                    SearchResultsCellState(
                        context.getString(R.string.best_bet)
                        , ""
                        , 0
                        , ""
                        , ""
                        , ""
                        , ""
                        , false
                        , false
                        , true
                        , false
                        , false
                    )
                )
            }

            // The added flag makes sure the results header is inserted once, just before the first
            // result that is not a best bet.
            if (!results[itemIndex].searchResultIsBestBet && !added) {
                //add the header
                cellList.add(
                    SearchResultsCellState(
                        context.getString(R.string.results)
                        , ""
                        , 0
                        , ""
                        , ""
                        , ""
                        , ""
                        , false
                        , true
                        , false
                        , false
                        , false
                    )
                )
                added = true
            }
            cellList.add(item)
        }

        // The extra cell is inserted at index 0, so every other row's position moves down by one;
        // it is added only when there is at least one row and the query is empty.
        if (cellList.size > 0 && query.isEmpty()) {
            cellList.add(
                0,
                // extra cell at the top when there is no query
                SearchResultsCellState("", " ", 0, "", "", "", "", false, false, false, false, true)
            )
        }

        // Hands the rebuilt list to the adapter, so its positions match the indexes that
        // handleClick looks up.
        getResultsAdapter().setItems(cellList)
    }
}
