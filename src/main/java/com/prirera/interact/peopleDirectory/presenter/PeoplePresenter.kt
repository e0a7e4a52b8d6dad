/*
 * Drives the people directory list. PagingManager calls fetchPage, which loads either the whole
 * directory or a search for the current query and reports the page back to the manager. The
 * manager then calls display, which maps each Person to a PersonCellState, turns null entries into
 * placeholders and replaces cellStates, adding a header row when needed. Row clicks map adapter
 * positions back into cellStates to open a profile or send an email. bindPaging gives the manager
 * to the view and then loads the first page.
 */
package com.prirera.interact.peopleDirectory.presenter

import android.content.Context
import android.view.View
import bolts.Continuation
import bolts.Task
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.BaseActivity
import com.prirera.interact.activities.MainActivity
import com.prirera.interact.exceptions.ApiException
import com.prirera.interact.helpers.EventHandler
import com.prirera.interact.helpers.PagingManager
import com.prirera.interact.helpers.PersonProfileHelper
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.models.Person
import com.prirera.interact.mvp.BaseTabPresenter
import com.prirera.interact.peopleDirectory.PeopleDirectoryAdapter
import com.prirera.interact.peopleDirectory.model.People
import com.prirera.interact.peopleDirectory.model.PersonCellState
import com.prirera.interact.peopleDirectory.viewimpls.PeopleDirectoryViewImpl

class PeoplePresenter(private val context: Context) :
    BaseTabPresenter<PeopleDirectoryViewImpl>(),
    PagingManager.IPagingCallback<Person>,
    PeopleDirectoryAdapter.ClickListener {

    /**
     * Resolved from ServiceLocator only on first use, which is the first trackSearchPeople call.
     */
    private val analytics = lazy {
        (ServiceLocator.Instance
                .require(IAnalyticsService::class.java))
    }
    /**
     * Set by display when at least one item is non-null; it decides whether the refresh spinner
     * stops.
     */
    private var hasValidItems: Boolean = false
    /**
     * The current search text; an empty string means the whole directory is listed.
     */
    private var query = ""
    private val pagingManager = PagingManager<Person>(this,
                                                    PAGE_SIZE)
    /**
     * These are the rows the list shows. They are refilled on each display and may start with a
     * header row.
     */
    val cellStates = ArrayList<PersonCellState>()
    override fun onItemClick(position: Int, rowView: View?) {
        view?.let {
            // The row is looked up in cellStates through the view's toDataPosition, not the raw
            // position, because a header row may sit at index 0.
            selectPersonAt(it.toDataPosition(position))
        }
    }

    /** Handle Dependency Injection **/
    private fun getAnalyticsService() : IAnalyticsService {return analytics.value}


    /** Methods **/
    private fun selectPersonAt(index: Int) {
        // The !! throws if the row has a null id; header rows carry id 0.
        openPersonById(cellStates[index].personID!!)
    }

    private fun openPersonById(personId: Int) {
        // Only a MainActivity context gets its keyboard hidden; for any other context the safe
        // cast yields null.
        val baseActivity: BaseActivity? = context as? MainActivity
        baseActivity?.hideKeyboard()
        EventHandler.openPersonProfile(personId, this.context)
    }

    /**
     * On an empty list no header is added. With a query, a Results header goes at index 0; for
     * example, query "ann" with 3 people gives 4 rows. Without a query, a blank header is added
     * only when the first row is a placeholder.
     */
    private fun addResultsHeader() {
        if (cellStates.size > 0) {
            if (query.isNotEmpty()) {
                cellStates.add(0, PersonCellState(0,
                                                context.getString(R.string.results),
                                                "",
                                                "",
                                                "",
                                                0,
                                                "",
                                                true))
            }
            else if (cellStates[0].isPlaceholder) {
                cellStates.add(0, PersonCellState(0,
                                                "",
                                                "",
                                                "",
                                                " ",
                                                0,
                                                "",
                                                true))
            }
        }
    }

    fun updateQuery(
            query: String,
            force: Boolean
    ) {
        @Suppress("NAME_SHADOWING")
        var query = query
        // Queries shorter than three characters are treated as empty unless forced
        if (!force && query.length < 3) query = ""
        // Unforced "an" becomes "", so if the query was already empty nothing reloads. A forced
        // call refreshes even for the same query and keeps a short query unchanged.
        if (force || this.query != query) {
            this.query = query
            pagingManager.refresh()
        }
    }

    override fun onQuickEmailClick(
            position: Int,
            rowView: View?
    ) {
        view?.let {
            val index = it.toDataPosition(position)
            PersonProfileHelper.sendEmail(this.context, cellStates[index].personEmail)
        }
    }

    fun refresh() {
        pagingManager.refresh()
    }

    /** View Lifecycle **/
    fun bindPaging() {
        (view)?.setPagingManager(pagingManager)
        pagingManager.loadFirstPage()
    }

    fun refreshCurrentPersonImage() {
        (view)?.refreshCurrentPersonImage()
    }

    fun startView() {
        (view)?.start()
    }

    /** IPagingCallback Implementation **/
    override fun fetchPage(
            mgr: PagingManager<Person>,
            offset: Int,
            limit: Int,
            version: Int
    ) {
        var task: Task<People>
        // An empty query sends two params, which select getPeople; a non-empty query adds a third,
        // which selects searchPeople.
        if (query.isEmpty()) {
            task = People().get(offset.toString(),
                    limit.toString())
        }
        else {
            task = People().get(offset.toString(),
                    limit.toString(),
                    query)
        }
        // The continuation runs on both success and failure, so every fetch reports back to the
        // manager.
        task.continueWith(Continuation<People, Unit> { task1 ->
            if (task1.isFaulted || task1.isCancelled) {
                // The error is expected to be an ApiException; any other type, or none, is
                // treated as a failure.
                val ex = task1.error as? ApiException
                // A 400 response ends paging with an empty page instead of a failure
                if (ex?.statusCode == 400)
                    // Passes an empty list with a total of -1 instead of calling onLoadFailed.
                    mgr.onPageLoaded(ArrayList(),
                            offset,
                            -1,
                            version)
                else
                    mgr.onLoadFailed(offset,
                            version)
                (view)?.setIsRefreshing(false)
            }
            else {
                val results = task.result
                mgr.onPageLoaded(results.results,
                        offset,
                        results.totalResults,
                        version)
                (view)?.showNoResults(results.results.isEmpty())
                // Only the page at offset 0 is tracked, so later pages of the same query are not
                // logged again.
                if (offset == 0)
                    getAnalyticsService().trackSearchPeople(query)
            }
        })
    }

    /**
     * The version from fetchPage is not used here; display only rebuilds the rows from the items
     * the manager hands over.
     */
    override fun display(items: List<Person?>) {
        this.hasValidItems = false
        val cellCache = arrayListOf<PersonCellState>()
        (0 until items.size).forEach { i ->
            val states: PersonCellState = items[i]?.let { item ->
                PersonCellState(item.id,
                        item.fullName,
                        item.firstName,
                        item.lastName,
                        item.jobTitle,
                        item.assetId,
                        item.email,
                        false)
                        .also { hasValidItems = true }
            } ?: PersonCellState()
            // Rows keep the order of items, so cellStates index i matches item i until
            // addResultsHeader shifts every row by one.
            cellCache += states
        }
        setCellStates(cellCache)
        (view)?.notifyListChanged()
        // The spinner stops only if at least one real person is present or the list is empty; a
        // page of only placeholders keeps it running.
        if (this.hasValidItems || items.isEmpty())
            (view)?.setIsRefreshing(false)
    }

    /**
     * cellStates is a val, so its contents are swapped in place, and the header is added after the
     * new rows are in.
     */
    private fun setCellStates(list: ArrayList<PersonCellState>) {
        cellStates.clear()
        cellStates.addAll(list)
        addResultsHeader()
    }

    companion object {
        /**
         * Passed to PagingManager as the page size, which reaches fetchPage as the limit.
         */
        private const val PAGE_SIZE = 50
    }
}
