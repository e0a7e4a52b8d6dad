/*
 * Drives a search tab: typed or submitted text either shows the recent-searches list or starts a
 * paged search, and each loaded page becomes cells that go to the results adapter. Queries flow
 * from onSearchTextChanged or submitQuery through startSearch and reloadPaging into the paging
 * manager. The manager calls back fetchPage to run the subclass's search task, and display to
 * render what has loaded. The query, hasResults and submitted fields are shared across these paths
 * and decide whether a search repeats and whether the no-results text appears. initViews must run
 * before the adapters are touched, since both are lateinit and created there.
 */
package com.prirera.interact.search.presenter

import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import bolts.Continuation
import bolts.Task

import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.exceptions.ApiException
import com.prirera.interact.helpers.EndlessRecyclerViewScrollListener
import com.prirera.interact.helpers.EventHandler
import com.prirera.interact.helpers.KeyboardHelper
import com.prirera.interact.helpers.PagingManager
import com.prirera.interact.interfaces.IDatabaseService
import com.prirera.interact.main.BaseRecentsSearchAdapter
import com.prirera.interact.models.IBaseRecentRecord
import com.prirera.interact.mvp.BaseTabPresenter
import com.prirera.interact.search.ISearchFragmentHost
import com.prirera.interact.search.ISearchResultsFilter
import com.prirera.interact.search.view.SearchView
import com.prirera.interact.views.CustomRecyclerView

/**
 * T is the item type the paging manager loads, and CellType is what each item, or a null
 * placeholder, becomes before it is passed to showResults.
 */
abstract class BaseSearchPresenter<T, CellType> : BaseTabPresenter<SearchView>(), ISearchPresenter, PagingManager.IPagingCallback<T> {

    /**
     * Hides the keyboard once the user starts dragging the list; other scroll states and scroll
     * deltas are ignored.
     */
    inner class ScrollListener : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                hideKeyboard()
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        }
    }

    /**
     * Used here only to derive the endless-scroll threshold: with the default of 50, the listener
     * is built with 25.
     */
    open val pageSize = 50
    /**
     * Typed text must be longer than this to search while typing: with 2, "ab" shows recents and
     * "abc" searches. Submitted text ignores this limit.
     */
    open val minQueryLength = 2

    protected val databaseService = ServiceLocator.Instance.require(IDatabaseService::class.java)
    protected lateinit var searchResultsAdapter: RecyclerView.Adapter<*>
    protected lateinit var recentSearchAdapter: BaseRecentsSearchAdapter
    private val scrollListener = ScrollListener()
    /**
     * Built during construction by an abstract method, so a subclass override runs before the
     * subclass's own properties are initialised.
     */
    private var pagingManager = createPagingManager()

    var query = ""
    /**
     * True when the last displayed page held a non-null item; together with query it lets a
     * resubmit of the same text skip the search.
     */
    private var hasResults:Boolean = false
    /**
     * The no-results text is shown only when this is true.
     */
    private var submitted = false

    /**
     * Reads a lateinit adapter, so calling this before initViews throws.
     */
    override fun hasRecentSearches(): Boolean {
        return recentSearchAdapter.itemCount > 0
    }

    /**
     * Null is returned unless the database is open, and a null result leaves the recent list
     * unchanged.
     */
    private fun getRecentRecords(): List<IBaseRecentRecord>? {
        return if (!databaseService.isDatabaseOpen()) null else queryRecentRecords(databaseService)
    }

    /**
     * Does nothing without a view; otherwise the subclass configures the adapters before the
     * paging manager is attached to the results list.
     */
    protected open fun setupRecyclerView() {
        view?.let {
            val layoutManager = LinearLayoutManager(it.context)
            val endlessScrollListener = EndlessRecyclerViewScrollListener(layoutManager, pageSize / 2)
            it.setupSearchResults(layoutManager, endlessScrollListener, searchResultsAdapter)
            it.setupRecentSearches(recentSearchAdapter)

            configureAdapters()

            val searchRecyclerView: CustomRecyclerView = it.findViewById(R.id.search_results_recycler_view)
            searchRecyclerView.setPagingManager(pagingManager)
        }
    }

    /**
     * Adapters are created before the view check, so the lateinit fields exist even when no view
     * is attached.
     */
    fun initViews() {
        searchResultsAdapter = createResultsAdapter()
        recentSearchAdapter = createRecentAdapter()
        view?.let {
            val tvNoResults: TextView = it.findViewById(R.id.noResultsText)
            tvNoResults.setText(noResultsText)
            setupRecyclerView()
            it.setupScrollListener(scrollListener)
            it.setupFilterListeners()
            refreshRecentSearches()
            it.setRecentVisibility(true)
        }
    }

    open fun onSearchOpened() {

    }

    open fun onSearchClosed() {

    }

    fun hideKeyboard() {
        view?.let {
            KeyboardHelper.hideKeyboard(it)
        }
    }

    /**
     * An empty result leaves hasResults false, so submitting the same text searches again.
     */
    private fun isQueryLoaded(qry: String): Boolean = this.query == qry && hasResults

    /**
     * Submitting always stores the text as a recent search and hides the keyboard, then searches
     * unless that text already has results. Typing ignores unchanged text; otherwise it searches
     * or, for short text, returns to recents and clears hasResults. Example: typing "ab" and then
     * submitting "ab" stores it and searches, since hasResults is false.
     */
    fun onSearchTextChanged(newText: String, submit: Boolean) {
        if (submit) {
            updateQuery(newText)
            hideKeyboard()

            if (isQueryLoaded(newText))
                return
            startSearch(newText)
        } else {
            if (query == newText)
                return

            if (newText.length > minQueryLength) {
                startSearch(newText)
            } else {
                view?.setRecentVisibility(true)
                query = newText
                hasResults = false
            }
        }
        // Early returns skip this line, so a skipped submit or unchanged typed text keeps the
        // previous flag.
        submitted = submit
    }


    /**
     * Unlike onSearchTextChanged, this always searches, even for a loaded query. It then puts the
     * text into the search view or, failing that, into a context that is an ISearchFragmentHost.
     */
    fun submitQuery(query: String) {
        this.updateQuery(query)
        hideKeyboard()
        startSearch(query)
        submitted = true

        //Set query in search view or fragment host
        view?.also {
            if(it.searchView != null)
                it.searchView?.setQuery(query, false)
            else if(it.getContext() is ISearchFragmentHost)
                (it.getContext() as ISearchFragmentHost).setQuery(query, false)
        }
    }

    /**
     * Null items become empty cells, so there is one cell per position.
     */
    private fun populateResults(results: List<T?>) {
        hasResults = false
        val cells = ArrayList<CellType>()
        for (i in results.indices) {
            cells.add(
                    if (results[i] == null) {
                        createEmptyCell()
                    } else {
                        val item: T = results[i]!!
                        hasResults = true
                        toCellState(item)
                    })
        }

        // Cells are built and hasResults is updated even without a view, but nothing is shown.
        if (view == null)
            return

        view?.let {
            // A list of only nulls is not empty, so the message stays hidden for it.
            it.setNoResultsVisibility(results.isEmpty() && submitted)
        }

        showResults(cells)
        searchResultsAdapter.notifyDataSetChanged()
    }

    /**
     * query is set before reloading because fetchPage reads it for every page.
     */
    private fun startSearch(newQuery: String) {
        query = newQuery
        view?.showSearchResults()
        reloadPaging()
    }

    fun updateQuery(newText: String) {
        addRecentSearch(newText)
        refreshRecentSearches()
    }

    /**
     * A null result, from a closed database, changes nothing. An empty result clears the adapter.
     * Otherwise a header comes first, so three records give four list items.
     */
    private fun refreshRecentSearches() {
        val recentRecords = getRecentRecords()
        recentRecords?.let {
            if (it.isEmpty()) {
                recentSearchAdapter.clear()
            } else {
                val items = ArrayList<BaseRecentsSearchAdapter.IListItem>()
                items.add(BaseRecentsSearchAdapter.Header(R.string.recent_searches))
                for (i in it.indices) {
                    items.add(BaseRecentsSearchAdapter.Item(it[i]))
                }
                recentSearchAdapter.setItems(items)
            }
        }
    }

    /**
     * Deletes the stored recents, rebuilds the list from the database and shows the recent area
     * again.
     */
    fun clearRecents() {
        deleteRecentRecords()
        refreshRecentSearches()
        view?.setRecentVisibility(true)
    }

    fun reloadPaging() {
        pagingManager.reset()
        pagingManager.loadFirstPage()
    }

    override fun setFilterEnabled(filter: String, enabled: Boolean) {

        // Nothing happens unless this presenter also implements ISearchResultsFilter. Then the
        // filter is either added or removed.
        if (this !is ISearchResultsFilter)
            return

        if (enabled)
            addFilter(filter)
        else
            removeFilter(filter)
    }

     /**
      * Does nothing without a view, because the profile is opened with the view's context.
      */
     fun openPersonProfile(id: Int) {
        view?.let {
            hideKeyboard()
            EventHandler.openPersonProfile(id, it.getContext())
        }
    }

    /**
     * Needs no view; the id is passed on as a string.
     */
    fun openBlogPost(id: Int) {
        hideKeyboard()
        EventHandler.openBlogPost(id.toString())
    }

    /**
     * A 400 ApiException or a cancelled task is reported as an empty page with -1, and any other
     * fault as a failed load. On success the subclass handles the task, and the search is tracked
     * only for the first page (start 0).
     */
    override fun fetchPage(mgr: PagingManager<T>, start: Int, count: Int, version: Int) {
        // The cast lets continueWith take a Continuation typed on Any?, whatever result type the
        // subclass's task has.
        @Suppress("UNCHECKED_CAST")
        val task = createSearchTask(start, count, query) as Task<Any?>
        task.continueWith(Continuation<Any?, Unit> {
            if (it.isFaulted) {
                val error = it.error as? ApiException
                if (error?.statusCode == 400) {
                    mgr.onPageLoaded(ArrayList(), start, -1, version) //Pretend nothing loaded
                }
                else {
                    mgr.onLoadFailed(start, version)
                }
            } else if (it.isCancelled) {
                mgr.onPageLoaded(ArrayList(), start, -1, version) //Pretend nothing loaded
            } else {
                handleTaskResult(task, mgr, start, version)
                if(start == 0) {
                    trackSearch(query)
                }
            }
        })

    }

    override fun display(items: List<T?>) {
        populateResults(items)
    }

    /**
     * Called only with tasks that finished without a fault or cancellation.
     */
    abstract fun handleTaskResult(task: Task<*>, mgr: PagingManager<T>, start: Int, version: Int)
    abstract val noResultsText: String
    abstract fun toCellState(value: T): CellType
    abstract fun createEmptyCell(): CellType
    abstract fun queryRecentRecords(databaseService: IDatabaseService): List<IBaseRecentRecord>
    abstract fun createRecentAdapter(): BaseRecentsSearchAdapter
    abstract fun createResultsAdapter(): RecyclerView.Adapter<*>
    abstract fun showResults(cells: ArrayList<CellType>)
    abstract fun addRecentSearch(text: String)
    abstract fun createSearchTask(start: Int, count: Int, query: String): Task<*>
    abstract fun configureAdapters()
    abstract fun deleteRecentRecords()
    abstract fun trackSearch(query: String)
    abstract fun createPagingManager(): PagingManager<T>
}
