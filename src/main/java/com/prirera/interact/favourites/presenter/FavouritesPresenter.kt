/*
 * Drives the favourites list by answering page requests from the paging manager with the whole
 * favourites list from the favourites service and reporting success or failure back to it. display
 * turns favourites into cell states and hands them to the adapter. Adapter click callbacks open an
 * author profile or a URL, or toggle a favourite and show the cached list again. Every call to the
 * view is skipped while no view is attached, because each one goes through view?.
 */
package com.prirera.interact.favourites.presenter

import android.content.Context
import android.view.View

import com.prirera.interact.ServiceLocator
import com.prirera.interact.favourites.FavouritesAdapter
import com.prirera.interact.favourites.model.FavouritesCellState
import com.prirera.interact.favourites.viewimpls.FavouritesViewImpl
import com.prirera.interact.helpers.EventHandler
import com.prirera.interact.helpers.PagingManager
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.interfaces.IFavouriteService
import com.prirera.interact.models.favourites.Favourite
import com.prirera.interact.mvp.BasePresenter

class FavouritesPresenter(private val context: Context) : BasePresenter<FavouritesViewImpl>(),
    PagingManager.IPagingCallback<Favourite>, FavouritesAdapter.ClickListener
{
    // Also sets the list's scroll threshold: the view passes half of it, 25, to its scroll
    // listener.
    private val pageSize: Int = 50
    // The adapter is built on this same list instance, so display clears and refills it rather
    // than replacing it.
    private val cells: ArrayList<FavouritesCellState> = ArrayList()
    private val pagingManager = PagingManager<Favourite>(this, pageSize)
    private val adapter = FavouritesAdapter(cells, context)
    private var hasItems = false

    init {
        adapter.setClickListener(this)
    }

    private fun updateEmptyState() {
        view?.setNoResultsVisible(cells.isEmpty())
    }

    // Start and count are not sent to the service. Version is handed back unchanged with the result
    // or the failure.
    override fun fetchPage(mgr: PagingManager<Favourite>, start: Int, count: Int, version: Int) {
        val retrieval = ServiceLocator.Instance.require(IFavouriteService::class.java).fetchFavourites()
        // On failure or cancellation the same start and version go back and the refresh indicator
        // stops. On success the result goes back with -1 as the third argument.
        retrieval.continueWith {
            if (it.isFaulted || it.isCancelled) {
                mgr.onLoadFailed(start, version)
                view?.setIsRefreshing(false)
            } else {
                mgr.onPageLoaded(retrieval.result, start, -1, version)
            }
        }
    }

    override fun onAuthorClicked(position: Int, v: View?) {
        val authorId = cells[position].authorId
        // A null or negative id, for example -1, opens nothing.
        if (authorId != null && authorId >= 0) {
            EventHandler.openPersonProfile(authorId, context)
        }
    }

    override fun onFavouriteClicked(position: Int, v: View?) {
        val service = ServiceLocator.Instance.require(IFavouriteService::class.java)
        // The current flag picks the opposite call. The cached list is then read and, only if that
        // task succeeds, displayed again in full.
        if (cells[position].isFavourite) {
            service.removeFavourite(cells[position].id)
        } else {
            service.addFavourite(cells[position].id)
        }
        val favs = service.cachedFavourites
        favs.onSuccess {
            val favourites = it.result
            display(favourites)
        }
    }

    fun getAdapter(): FavouritesAdapter {
        return adapter
    }

    fun getPageSize(): Int {
        return pageSize
    }

    fun refreshPaging() {
        pagingManager.refresh()
    }

    fun attachPaging() {
        view?.setPagingManager(pagingManager)
        pagingManager.loadFirstPage()
    }

    fun setupView() {
        view?.initialize()
    }

    override fun display(items: List<Favourite?>) {
        hasItems = false
        // sortedBy puts null entries and entries with a null name ahead of named ones.
        val ordered = items.sortedBy { it?.name }
        cells.clear()
        if (ordered.isNotEmpty()) {
            for (item in ordered) {
                // Missing entries still get an empty cell
                if (item == null) {
                    cells.add(FavouritesCellState())
                    continue
                }
                val cs = FavouritesCellState(
                        id = item.id,
                        date = StringHelper.parseUtcDate(item.dateAddedUtc),
                        title = item.name,
                        author = item.author,
                        authorId = item.authorId,
                        summary = item.summary,
                        personImage = item.personImage,
                        url = item.url,
                        assetId = item.assetId,
                        isRead = true
                )

                cells.add(cs)
                hasItems = true
            }
        }
        // Runs after the loop, so the no-results layout shows only when the input had no entries
        // at all.
        updateEmptyState()
        adapter.setItems(cells)
        // The indicator stops only if a real item was added or the input was empty. For input made
        // only of nulls it keeps running, and the list stays visible because cells is not empty.
        if (hasItems || items.isEmpty()) {
            view?.setIsRefreshing(false)
        }
    }

    override fun onCellClicked(position: Int, v: View?) {
        val cell = cells[position]
        if (cell != null) {
            EventHandler.openUrlInSection(cell.url, context, cell.title)
        }
    }
}
