/*
 * Hosts a searchable, pull-to-refresh list of people that passes its user events to a
 * PeoplePresenter and shows what the presenter tells it to show. Search text is debounced on the
 * main dispatcher before it reaches the presenter. Submitted queries skip the delay. The presenter
 * calls back through the PeopleDirectoryView methods to set the refresh spinner, hand over the
 * paging manager and swap the list for the no-results panel. setPresenter must run before start,
 * since start uses the adapter that setPresenter creates. The view is on the event bus only while
 * it is attached to a window.
 */
package com.prirera.interact.peopleDirectory.viewimpls

import android.app.SearchManager
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.events.ProfilePictureChangedEvent
import com.prirera.interact.extensions.applyStyling
import com.prirera.interact.helpers.EndlessRecyclerViewScrollListener
import com.prirera.interact.helpers.KeyboardHelper
import com.prirera.interact.helpers.PagingManager
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.models.Person
import com.prirera.interact.peopleDirectory.PeopleDirectoryAdapter
import com.prirera.interact.peopleDirectory.presenter.PeoplePresenter
import com.prirera.interact.peopleDirectory.views.PeopleDirectoryView
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.fragment_people_directory.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class PeopleDirectoryViewImpl(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), PeopleDirectoryView, CoroutineScope {

    /**
     * Both are assigned only in setPresenter; reading either before that call throws because they
     * are lateinit.
     */
    private lateinit var presenter: PeoplePresenter
    private lateinit var peopleDirectoryAdapter: PeopleDirectoryAdapter

    /**
     * Coroutines launched from this view run on the main thread, so the search listener's state is
     * only touched from one thread.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.Main
    private val searchDelayMillis: Long = 500

    private val noResultsEmoji = "\ud83d\ude1e"

    init {
        LayoutInflater.from(context).inflate(R.layout.fragment_people_directory, this)
        setupSearchRelatedViews()
    }

    private fun setupSearchRelatedViews() {
        val searchManager = context.getSystemService(Context.SEARCH_SERVICE) as SearchManager?
        peopleSearchBar?.let { it.setSearchableInfo(searchManager!!.getSearchableInfo(ServiceLocator.Instance.require(IContextService::class.java).currentActivity?.componentName)) }

        peopleSearchBar?.applyStyling()
        peopleSearchBar?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Holds the newest text seen; a pending delayed search compares against it to decide
            // whether it is still current.
            private var lastQuery: String = ""
            // Runs the search at once, with no delay. Returning false lets SearchView also perform
            // its default submit action.
            override fun onQueryTextSubmit(query: String?): Boolean {
                presenter.updateQuery(query ?: "", true)
                return false
            }

            // For example, typing "a" and then "ab" 200 ms later starts two waits. At 500 ms "a"
            // no longer equals lastQuery, so it is dropped. At 700 ms "ab" still matches, so
            // updateQuery("ab", false) runs once.
            override fun onQueryTextChange(newText: String?): Boolean {
                val text = newText ?: ""
                lastQuery = text
                // Search only once the text has stayed unchanged for the delay
                launch {
                    delay(searchDelayMillis)
                    if (text == lastQuery) {
                        presenter.updateQuery(text, false)
                    }
                }
                return false
            }

        })
        noResultsText?.setText(getNoResultsString())
    }

    private fun getNoResultsString(): String {
        return String.format(context.getString(R.string.people_no_result_body), noResultsEmoji)
    }

    fun refreshCurrentPersonImage() {
        peopleDirectoryAdapter.refreshPersonAssetId()
    }

    /**
     * Runs before any child sees the event, so a drag anywhere inside this layout closes the soft
     * keyboard. Calling super afterwards keeps normal scrolling and touch handling intact.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Hide the keyboard while the user scrolls
        event?.let {
            if (it.action == MotionEvent.ACTION_MOVE) {
                KeyboardHelper.hideKeyboard(rootView)
            }
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Wires the list, paging and pull-to-refresh. It needs the adapter built in setPresenter.
     */
    override fun start() {
        setupRecyclerView(peopleDirectoryAdapter)
        presenter.bindPaging()
        swipeRefresh.setOnRefreshListener { presenter.refresh() }
    }

    /**
     * Registering on attach and unregistering on detach keeps the bus from delivering events to a
     * view that is off screen.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ServiceLocator.Instance.require(Bus::class.java).register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ServiceLocator.Instance.require(Bus::class.java).unregister(this)
    }

    /**
     * Called by the bus when a profile picture changes. The presenter then decides how the current
     * person's image is refreshed.
     */
    @Subscribe
    fun onProfilePictureChanged(profilePictureChangedEvent: ProfilePictureChangedEvent){
        presenter.refreshCurrentPersonImage()
    }

    override fun setIsRefreshing(refreshing: Boolean) {
        swipeRefresh.isRefreshing = refreshing
    }

    override fun setPagingManager(pagingManger: PagingManager<Person>) {
        people_directory_recycler_view.setPagingManager(pagingManger)
    }


    /**
     * Builds the adapter over the presenter's cellStates, so the list shows the presenter's data
     * directly. The presenter also receives the adapter's item clicks.
     */
    fun setPresenter(presenter: PeoplePresenter) {
        this.presenter = presenter
        this.peopleDirectoryAdapter = PeopleDirectoryAdapter(presenter.cellStates, context)
        this.peopleDirectoryAdapter.setClickListener(presenter)

    }

    fun notifyListChanged() {
        peopleDirectoryAdapter.notifyDataSetChanged()
    }

    fun toDataPosition(index: Int): Int {
        return peopleDirectoryAdapter.toDataPosition(index)
    }

    /**
     * The same layout manager is shared by the RecyclerView and the endless scroll listener, which
     * reads positions from it to detect the end of the list.
     */
    private fun setupRecyclerView(adapter: PeopleDirectoryAdapter) {
        val layoutManager = LinearLayoutManager(context)
        people_directory_recycler_view?.layoutManager = layoutManager
        people_directory_recycler_view?.itemAnimator = DefaultItemAnimator()
        people_directory_recycler_view?.adapter = adapter
        people_directory_recycler_view.addOnScrollListener(EndlessRecyclerViewScrollListener(layoutManager, 25))
    }

    fun scrollToTop() {
        people_directory_recycler_view.smoothScrollToPosition(0)
    }

    /**
     * Exactly one of the list container and the no-results panel is visible after each call.
     */
    override fun showNoResults(show: Boolean) {
        swipeRefresh.visibility = if (show) View.GONE else View.VISIBLE
        noResults.visibility = if (show) View.VISIBLE else View.GONE
    }
}
