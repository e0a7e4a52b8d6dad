/*
 * Loads a widget's content items page by page and shows them as ContentCell rows in an
 * ExtendedContentAdapter. initialize builds the adapter and a PagingManager that calls back into
 * this class, then asks for the first page. fetchPage queries Content for a start offset and count
 * and reports the result or failure to the manager. display rebuilds the cell list from the full
 * item list and passes it to the adapter. initialize must run before attachView, or the view gets
 * null objects.
 */
package com.prirera.interact.content.extendedContent.presenter

import android.content.Context

import com.prirera.interact.ServiceLocator
import com.prirera.interact.content.extendedContent.adapter.ExtendedContentAdapter
import com.prirera.interact.content.extendedContent.interfaces.IExtendedContentPresenter
import com.prirera.interact.content.extendedContent.models.ContentCell
import com.prirera.interact.content.extendedContent.viewimpls.ExtendedContentViewImpl
import com.prirera.interact.extensions.likesAndComments
import com.prirera.interact.extensions.isFavourite
import com.prirera.interact.helpers.EventHandler
import com.prirera.interact.helpers.PagingManager
import com.prirera.interact.models.Content
import com.prirera.interact.models.ContentItem
import com.prirera.interact.models.Widget
import com.prirera.interact.mvp.BasePresenter
import com.squareup.otto.Bus

class ExtendedContentPresenter(private val context: Context) : BasePresenter<ExtendedContentViewImpl>(), IExtendedContentPresenter, PagingManager.IPagingCallback<ContentItem> {

    /**
     * Number of items requested per page, passed to the PagingManager in initialize.
     */
    private val pageSize = 10
    private var adapter: ExtendedContentAdapter? = null
    private var pagingManager: PagingManager<ContentItem>? = null
    private val cells = ArrayList<ContentCell>()
    private val items = ArrayList<ContentItem?>()
    private var widget: Widget? = null

    fun registerBus() {
        ServiceLocator.Instance.require(Bus::class.java).register(this)
    }

    /**
     * The widget is stored before loadFirstPage because fetchPage reads its id; without a widget,
     * fetchPage would return without loading anything.
     */
    fun initialize(widget: Widget) {
        adapter = ExtendedContentAdapter(this)
        pagingManager = PagingManager(this, pageSize)
        this.widget = widget
        pagingManager?.loadFirstPage()
    }

    override fun attachView(view: ExtendedContentViewImpl) {
        super.attachView(view)
        view.bindAdapter(adapter, pagingManager)
        adapter?.setEndlessScroll(true)
    }

    fun onAuthorClick(authorId: Int) {
        EventHandler.openPersonProfile(authorId, context)
    }

    fun onItemSelected(item: ContentItem) {
        EventHandler.openContentItem(item)
    }

    override fun fetchPage(mgr: PagingManager<ContentItem>, from: Int, count: Int, version: Int) {
        // With no widget, the manager gets neither a page nor a failure report.
        val widgetId = widget?.id ?: return

        Content().get(widgetId, from.toString(), count.toString()).continueWith {
            // A failure is reported for the same start offset and version that were requested.
            if (it.isFaulted || it.isCancelled) {
                mgr.onLoadFailed(from, version)
            } else {
                // A successful task with a null result reports nothing. A missing item list counts
                // as an empty page, and res.info must be non-null here.
                it.result.result?.let { res ->
                    mgr.onPageLoaded(res.items ?: ArrayList(), res.info!!.offset, res.info!!.totalRecords, version)
                }
            }
        }
    }

    override fun display(items: List<ContentItem?>) {
        replaceItems(items)
        updateAdapter()
    }

    /**
     * Both lists are cleared and refilled in the same order, so cells[i] always describes
     * items[i]. A null item becomes a placeholder cell. Only items whose type is exactly
     * "Document" can be favourited.
     */
    private fun replaceItems(items: List<ContentItem?>) {
        this.items.clear()
        this.cells.clear()
        this.items.addAll(items)
        for (item in items) {
            if (item == null) {
                cells.add(ContentCell(true))
            } else {
                cells.add(ContentCell(item.id, item.authorId, item.author, item.title,
                        item.summary, item.likesAndComments(), item.assetId,
                        false, item.type == "Document", item.isFavourite(), item))
            }
        }
    }

    /**
     * Passes the presenter's own list, which replaceItems clears and refills on each display.
     */
    private fun updateAdapter() {
        adapter?.setItems(cells)
    }
}
