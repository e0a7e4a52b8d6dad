/*
 * Presents a paged list of search results in a recycler view and keeps the side menu in step with
 * them. initialize builds the adapter over the shared cellStates list and wires the paging
 * manager. The manager then calls fetchPage, which queries the search API with menuId and any
 * search term and reports back through onPageLoaded or onLoadFailed. display maps results to
 * cells, refreshes the adapter, toggles the empty state and loads side menu items. search and
 * selectMenu restart paging, and favourite events from the bus, received between register and
 * unregister, update cells in place.
 */
package com.prirera.interact.content.area

import android.app.Activity

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import bolts.Task

import com.prirera.interact.ServiceLocator
import com.prirera.interact.content.area.view.ContentAreaViewImpl
import com.prirera.interact.events.FavouriteChangedEvent
import com.prirera.interact.events.MenuItemSelectedEvent
import com.prirera.interact.exceptions.ApiException
import com.prirera.interact.helpers.EndlessRecyclerViewScrollListener
import com.prirera.interact.helpers.PagingManager
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.interfaces.IFavouriteService
import com.prirera.interact.mvp.BasePresenter
import com.prirera.interact.searchEverything.SearchEverythingByFilterAPIResponse
import com.prirera.interact.searchEverything.model.SearchResult
import com.prirera.interact.searchEverything.model.SearchResultsCellState
import com.prirera.interact.services.IMenuService
import com.prirera.interact.topMenu.SideMenuItem
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

class ContentAreaPresenter(private val activity: Activity) : BasePresenter<ContentAreaViewImpl>(), PagingManager.IPagingCallback<SearchResult> {

    lateinit var pagingManager : PagingManager<SearchResult>
    lateinit var searchResultsAdapter: ContentAreaAdapter
    /**
     * Stays -1 until selectMenu runs; it is sent as a string with every page request and is the
     * fallback section for side menu items.
     */
    var menuId: Int = -1
        private set
    /**
     * Backs the adapter directly; replaceCells refills this same instance, so the adapter keeps
     * seeing its contents.
     */
    private val cellStates = arrayListOf<SearchResultsCellState>()
    private var hasResults = false
    private var scrollListener: RecyclerView.OnScrollListener? = null
    private val favouriteService = ServiceLocator.Instance.require(IFavouriteService::class.java)
    private var searchTerm = ""
    /**
     * Once set above -1, handleTopics returns at once for every later page; nothing in this class
     * sets it back to -1.
     */
    private var pivotSectionId = -1

    //region private

    private fun applyResults(list: List<SearchResult?>) {
        // Null results become empty cell states, so each cell keeps the position of its result in
        // the page list.
        val cellList = list.mapTo(arrayListOf()) {
            it?.let { toCellState(it) } ?: SearchResultsCellState()
        }
        replaceCells(cellList)

        searchResultsAdapter.notifyDataSetChanged()
        updateEmptyState()
    }

    private fun isSearchTermValid(searchTerm: String): Boolean {
        // The length check alone decides validity, for example "ab" fails and "abc" passes.
        return searchTerm.isNotEmpty() && searchTerm.count() >= 3
    }

    private fun fetchMenuItems(sectionId: Int): Task<List<SideMenuItem>> {
        val menuService = ServiceLocator.Instance.require(IMenuService::class.java)
        return menuService.getSideMenuItems(sectionId)
    }

    //region paging

    private fun setupPaging() {
        // Pages are requested 50 results at a time.
        pagingManager = PagingManager(this, 50)

        val layoutManager = LinearLayoutManager(activity)
        val scrollListener = EndlessRecyclerViewScrollListener(layoutManager, 25)
        view?.setupRecycler(layoutManager, scrollListener, searchResultsAdapter, pagingManager)
    }

    private fun resetPagerAndStartNewRequests() {
        // Paging is not set up until initialize() has run
        if (!::pagingManager.isInitialized) return

        // The manager is reset before the first page is requested again.
        pagingManager.reset()
        pagingManager.loadFirstPage()
    }

    //endregion

    //region list state

    private fun updateEmptyState() {
        // Placeholder cells made from null results also count as results here.
        view?.setResultsVisible(cellStates.any())
    }

    //endregion

    //endregion

    //region event handlers

    @Subscribe
    fun onFavouriteChanged(e: FavouriteChangedEvent) {
        for (searchResult in cellStates) {
            // Ids are compared as strings, and the adapter is refreshed once for each matching
            // cell.
            if (searchResult.searchResultID.toString() == e.id) {
                searchResult.isFavourite = e.isFavourite
                searchResultsAdapter.notifyDataSetChanged()
            }
        }
    }

    @Subscribe
    fun onMenuItemSelected(e: MenuItemSelectedEvent) {
        view?.onMenuItemSelected()
    }

    //endregion

    //region public

    fun setSearchTerm(searchTerm: String) {
    }

    fun search(newSearchTerm: String, force: Boolean = false) {
        var safeSearchTerm = newSearchTerm
        // An invalid term is treated as an empty one unless forced; for example, with the current
        // term "" and a new term "ab", the term becomes "" and the call returns on the next line
        // with no reload.
        if (!isSearchTermValid(safeSearchTerm) && !force) safeSearchTerm = ""
        if (safeSearchTerm == searchTerm && !force) return

        searchTerm = safeSearchTerm
        // Needs initialize to have run first, because pagingManager is lateinit.
        pagingManager.refresh()
    }

    fun selectMenu(sectionId: Int) {
        // Selecting the section that is already shown does nothing, so analytics is only tracked
        // on a real change.
        if (menuId == sectionId) return

        menuId = sectionId
        ServiceLocator.Instance.require(IAnalyticsService::class.java).trackContentArea(menuId.toString())
        view?.scrollRecyclerToTop()
        resetPagerAndStartNewRequests()
    }

    fun register() {
        ServiceLocator.Instance.require(Bus::class.java).register(this)
    }

    fun unregister() {
        ServiceLocator.Instance.require(Bus::class.java).unregister(this@ContentAreaPresenter)
    }

    fun initialize() {
        // The adapter has to exist before setupPaging, which passes it to the view's recycler
        // setup.
        searchResultsAdapter = ContentAreaAdapter(cellStates)
        setupPaging()
        view?.setupScrollListener(scrollListener)
    }

    //endregion

    fun handleTopics(items: List<SearchResult?>) {
        if ( pivotSectionId > -1) return

        // If the list is not empty but every item is null, the method returns with no menu load;
        // if the list is empty, the menuId items are loaded.
        val showEmptyState = items.isEmpty()
        hasResults = items.any { it != null }

        if (hasResults) findPivotSectionId(items)
        else if (!showEmptyState) return
        if (pivotSectionId > -1) {
            // When the pivot request fails or is cancelled, it falls back to the menuId items,
            // which are only shown if that second request succeeds.
            fetchMenuItems(pivotSectionId).continueWith {
                if (!it.isFaulted && !it.isCancelled) {
                    view?.setSideMenuItems(it.result)
                } else {
                    // Fall back to the menu items of the selected menu
                    fetchMenuItems(menuId).onSuccess { fallback ->
                        view?.setSideMenuItems(fallback.result)
                    }
                }
            }
        } else {
            fetchMenuItems(menuId).onSuccess { fallback ->
                view?.setSideMenuItems(fallback.result)
            }
        }
    }

    override fun display(items: List<SearchResult?>) {
        // The cells are refreshed before the side menu lookup starts.
        applyResults(items)
        handleTopics(items)
    }

    override fun fetchPage(mgr: PagingManager<SearchResult>, start: Int, pageSize: Int, version: Int) {
        // An empty term leaves the term argument out of the request.
        val task = if (searchTerm.isNotEmpty())
        SearchEverythingByFilterAPIResponse().get(
                start.toString(),
                pageSize.toString(),
                menuId.toString(),
                searchTerm
        )
        else SearchEverythingByFilterAPIResponse().get(
                start.toString(),
                pageSize.toString(),
                menuId.toString()
        )
        task.continueWith {
            if (it.isFaulted) {
                val apiException = it.error as? ApiException

                // A 400 response is reported as an empty page with total -1, the same as a
                // cancellation, while other errors go to onLoadFailed; start and version are
                // passed back unchanged.
                if (apiException?.statusCode == 400)
                    mgr.onPageLoaded(arrayListOf(), start, -1, version)
                else
                    mgr.onLoadFailed(start, version)
            } else if (it.isCancelled) {
                mgr.onPageLoaded(arrayListOf(), start, -1, version)
            } else {
                handleSearchResponse(task, mgr, start, version)
            }
        }
    }

    fun handleSearchResponse(task: Task<SearchEverythingByFilterAPIResponse>, mgr: PagingManager<SearchResult>, start: Int, version: Int) {
        // Only reached when the task neither faulted nor was cancelled, so result is read
        // directly.
        val response = task.result
        mgr.onPageLoaded(response.results, start, response.totalResults, version)
    }

    private fun findPivotSectionId(topicsModel: List<SearchResult?>) {
        // Takes the first non-null result with a topSectionId of 0 or more; if there is none,
        // pivotSectionId stays -1 and the selected menu is used instead.
        val topicModel = topicsModel.firstOrNull { it != null && it.topSectionId >= 0 } ?: return
        pivotSectionId = topicModel.topSectionId
    }

    //region mappers / services

    fun toCellState(item: SearchResult): SearchResultsCellState {
        val cellState = SearchResultsCellState(item)
        // The favourite flag is read from the service when the cell is mapped; later changes
        // arrive through onFavouriteChanged.
        cellState.isFavourite = favouriteService.isFavourite(item.id)
        return cellState
    }

    //endregion

    fun replaceCells(cellList: ArrayList<SearchResultsCellState>) {
        val count = cellList.count()

        // Clears in place and then copies in order; applyResults always passes a freshly built
        // list, so clearing does not empty the source.
        cellStates.clear()

        for (i in 0 until count) {
            cellList[i].let { cellStates.add(it) }
        }

        searchResultsAdapter.setItems(cellStates)
    }

    companion object
}
