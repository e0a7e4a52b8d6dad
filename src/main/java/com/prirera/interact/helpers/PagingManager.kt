/*
 * Loads a list page by page through IPagingCallback and hands the display one flat list in which
 * slots that are not loaded yet are null. loadRange and loadFirstPage ask only for pages that are
 * neither stored nor in flight. The callback answers through onPageLoaded or onLoadFailed, passing
 * back the version it was given, so replies from before a reset are dropped. refresh fetches page
 * 0 under the next version and clears the stored pages only when that reply arrives, so the old
 * list stays on screen meanwhile.
 */
package com.prirera.interact.helpers

import android.annotation.SuppressLint
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.IDialogService
import kotlin.math.max
import kotlin.math.min

/**
 * pageSize must be above zero, since page indexes are found by dividing by it.
 */
class PagingManager<T>(private val callback: IPagingCallback<T>, val pageSize: Int) {

    companion object {
        private const val PREFETCH_MARGIN = 100
    }

    @SuppressLint("UseSparseArrays")
    private val pages = HashMap<Int, Page>()

    /**
     * Pages fetched but not yet answered, so the same page is not fetched twice.
     */
    private val requestedPages = ArrayList<Int>()
    /**
     * Sent with every fetch so a reply can be matched; pendingVersion is -1 when no refresh is
     * outstanding.
     */
    private var version: Int = 0
    private var pendingVersion = -1
    /**
     * -1 means the size is unknown; it is replaced by each loaded page's total.
     */
    private var total: Int = 0
    private var lastLoadedPage = 0

    /**
     * pageSize nulls, shown while the first page loads and after reset.
     */
    private val placeholders = ArrayList<T?>()

    init {
        repeat(pageSize) { placeholders.add(null) }
    }

    /**
     * Returns stored items, or nulls for a page not loaded. With a known total the last page is
     * trimmed: total 45, pageSize 20, page 2 gives 45 - 40 = 5 slots.
     */
    private fun pageItems(page: Int): List<T?> {
        var items = pages[page]?.items
        if (items == null) {
            val newItems = ArrayList<T?>()
            val size = if (total >= 0) {
                val pageEnd = (page + 1) * pageSize
                if (pageEnd > total) total - page * pageSize else pageSize
            } else pageSize
            for (i in 0 until size) newItems.add(null)
            items = newItems
        }
        return items
    }

    private inner class Page(index: Int, val items: List<T?>)

    /**
     * The version passed here is the one the reply must carry back to be accepted.
     */
    private fun requestPage(page: Int) {
        synchronized(this) {
            if (pages[page] == null && !requestedPages.contains(page)) {
                requestedPages.add(page)
                callback.fetchPage(this, page * pageSize, pageSize, version)
            }
        }
    }

    // Items to expose: everything up to the last loaded page plus a prefetch margin, capped at the total when known
    private fun windowEnd(): Int {
        // lastLoadedPage 2 and pageSize 20 give 60 + 100 = 160, which a total of 45 caps to 45.
        val end = (lastLoadedPage + 1) * pageSize + PREFETCH_MARGIN
        return if (total < 0) end else min(total, end)
    }

    /**
     * The end is clamped only when the total is positive. With pageSize 20, the range 15 to 45
     * requests pages 0, 1 and 2.
     */
    fun loadRange(start: Int, end: Int) {
        val clampedStart = max(0, start)
        val clampedEnd = if (end > total && total > 0) total else end
        val firstPage = pageIndexOf(clampedStart)
        val lastPage = pageIndexOf(clampedEnd)

        if (firstPage <= lastPage)
            for (page in firstPage..lastPage) requestPage(page)
    }

    private fun pageIndexOf(index: Int): Int {
        return index / pageSize
    }

    /**
     * Raising the version makes replies still in flight be ignored.
     */
    fun reset() {
        pages.clear()
        requestedPages.clear()
        version++
        callback.display(placeholders)
    }

    /**
     * Stored pages stay in place; onPageLoaded swaps them out when the reply for pendingVersion
     * arrives.
     */
    fun refresh() {
        pendingVersion = version + 1
        callback.fetchPage(this, 0, pageSize, pendingVersion)
    }

    fun loadFirstPage() {
        requestPage(0)
        // Placeholders appear only if nothing is stored yet.
        if (pages.size == 0) callback.display(placeholders)
    }

    private fun setVersion(value: Int) {
        pages.clear()
        requestedPages.clear()
        version = value
    }

    /**
     * For a stale version, an alert shows only if the failure belongs to the outstanding refresh,
     * whose pending mark is then cleared and the current list kept. Otherwise the page is removed
     * from the in-flight list so it can be requested again, and an alert shows when nothing is
     * loaded and nothing else is in flight.
     */
    fun onLoadFailed(start: Int, itemVersion: Int) {
        if (itemVersion != version) {
            if (pendingVersion != -1 && pendingVersion == itemVersion) {
                pendingVersion = -1
                val dialogService = ServiceLocator.Instance
                    .require(IDialogService::class.java)
                dialogService.showAlertDialog(
                    R.string.network_error_title,
                    R.string.network_error_message
                )
            }
            return
        }
        val page = start / pageSize

        val index = requestedPages.indexOf(page)
        if (index >= 0 && index < requestedPages.size) requestedPages.removeAt(index)

        if (requestedPages.size == 0 && pages.size == 0) {
            val dialogService = ServiceLocator.Instance
                .require(IDialogService::class.java)
            dialogService.showAlertDialog(
                R.string.network_error_title,
                R.string.network_error_message
            )
        }
    }

    fun onPageLoaded(newItems: List<T>, start: Int, newTotal: Int, itemVersion: Int) {
        // A reply to the outstanding refresh adopts its version and discards the old pages first.
        // A reply matching neither version is ignored.
        if (pendingVersion != -1 && pendingVersion == itemVersion) {
            pendingVersion = -1
            setVersion(itemVersion)
        } else if (itemVersion != version) return

        total = newTotal
        val page = start / pageSize

        // A short page with an unknown total ends the list. The total is this page's start
        // plus its count, e.g. page 3 of 20 with 7 items gives 67.
        if (newItems.count() < pageSize && total == -1) total = page * pageSize + newItems.count()
        pages[page] = Page(page, newItems)
        val index = requestedPages.indexOf(page)
        if (-1 != index) {
            requestedPages.removeAt(index)
        }
        // Only grows, so the exposed window never shrinks on a late reply for an earlier page.
        if (lastLoadedPage < page) lastLoadedPage = page
        val end = windowEnd()
        // With pageSize 20, lastLoadedPage 1 and an unknown total, end is 140 and firstExtraPage
        // is 7. The loop adds pages 0 to 6 and stops at 7 because 140 >= 140, giving 140 slots
        // with pages 2 to 6 all null.
        val firstExtraPage = pageIndexOf(end)
        val updatedItems = ArrayList<T?>()
        for (i in 0..firstExtraPage) {
            if (pageSize * i >= end) break
            updatedItems.addAll(pageItems(i))
        }
        callback.display(updatedItems)
    }

    /**
     * fetchPage must end in onPageLoaded or onLoadFailed with the start and version it received.
     * Until then the page stays in flight and is never requested again.
     */
    interface IPagingCallback<T> {
        fun fetchPage(paging: PagingManager<T>, start: Int, count: Int, version: Int)

        fun display(items: List<T?>)
    }
}
