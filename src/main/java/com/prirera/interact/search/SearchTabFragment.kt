/*
 * Ties one toolbar SearchView to the tab's visibility and feeds its text to a
 * SearchEverythingPresenter. onShow and onHide can arrive before the fragment is added or visible;
 * they then set pendingSearchUpdate, and onStart replays whichever was requested last. Typed text
 * is debounced on the main dispatcher, while submitted text goes through at once. The fragment is
 * on the bus from onViewCreated to onDestroyView and reacts to logout and search-request events.
 */
package com.prirera.interact.search

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.events.LogoutEvent
import com.prirera.interact.events.RequestSearchEvent
import com.prirera.interact.fragments.BaseFragment
import com.prirera.interact.search.presenter.SearchEverythingPresenter
import com.prirera.interact.search.view.SearchView
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Search tab that puts a search bar into the activity toolbar while the tab is shown and takes it
 * out again when hidden.
 */
class SearchTabFragment : BaseFragment<SearchView>(), CoroutineScope {

    /**
     * Records whether the last request was onShow (true) or onHide (false), so onStart can replay
     * the deferred one.
     */
    private var resumed = false
    /**
     * Set when onShow or onHide could not touch the toolbar yet; onStart clears it and acts on it.
     */
    private var pendingSearchUpdate = false

    private lateinit var searchInBar: androidx.appcompat.widget.SearchView
    private val mainContext: CoroutineContext = Dispatchers.Main
    /**
     * Coroutines from launch run on the main dispatcher, so the debounced calls reach the
     * presenter on the UI thread.
     */
    override val coroutineContext: CoroutineContext get() = mainContext

    /**
     * Quiet period before typed text reaches the presenter.
     */
    private val debounceMillis = 500L

    lateinit var toolbar: Toolbar
    private val bus = ServiceLocator.Instance.require(Bus::class.java)

    lateinit var presenter: SearchEverythingPresenter

    override fun getSearchQuery(): String? {
        return "Search"
    }

    private fun setupSearchBar() {
        // Built in code rather than inflated, and added to the toolbar only in onShow.
        searchInBar = androidx.appcompat.widget.SearchView(requireContext())
        searchInBar.setIconifiedByDefault(false)
        searchInBar.setQueryHint(getString(R.string.search_everything))
        searchInBar.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        // Safe calls skip any inner view that is not found by these appcompat ids.
        searchInBar.findViewById<TextView>(R.id.search_src_text)?.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
        searchInBar.findViewById<ImageView>(R.id.search_mag_icon)?.setImageDrawable(null)
        searchInBar.findViewById<ImageView>(R.id.search_mag_icon)?.visibility = View.GONE
        // Gives the SearchView the same bar instance, so both refer to one widget.
        value?.searchView = this.searchInBar
    }

    private fun setupSearchQueryListener()
    {
        val queryListener = object : androidx.appcompat.widget.SearchView.OnQueryTextListener {
            // Latest text seen; each launched coroutine compares its own text against it after the
            // delay.
            internal var currentText = ""
            override fun onQueryTextChange(newText: String): Boolean {
                currentText = newText
                // Only search once the text has stayed unchanged for the debounce period
                launch {
                    delay(debounceMillis)
                    // Example: typing "a" and then "ab" 200 ms apart starts two coroutines; after
                    // 500 ms the first sees "ab" != "a" and does nothing, and the second passes
                    // "ab".
                    if (newText == currentText) {
                        presenter.onSearchTextChanged(newText, false)
                    }
                }
                return true
            }

            override fun onQueryTextSubmit(query: String): Boolean {
                // Submission skips the debounce and passes immediate = true.
                presenter.onSearchTextChanged(query, true)
                return true
            }
        }
        searchInBar.setOnQueryTextListener(queryListener)
    }

    override fun onHide() {
        resumed = false

        // Before the fragment is added, the search bar may not exist yet, so the hide is deferred.
        if(!isAdded){
            pendingSearchUpdate = true;
            return;
        }

        toolbar.removeView(searchInBar)
        // Clears the text without submitting; this still fires onQueryTextChange, so the presenter
        // gets "" after the debounce.
        searchInBar.setQuery("", false)
        presenter.restoreHostElevation()


    }

    override fun onShow() {

        resumed = true
        // Also deferred while the fragment is not visible; onStart replays it.
        if (!isAdded || !isVisible())
        {
            pendingSearchUpdate = true
            return
        }
        // Index 0 places the bar before the toolbar's other children, filling the toolbar's width.
        toolbar.addView(searchInBar, 0, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        presenter.removeHostElevation()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call at the end of onViewCreated.
        bus.unregister(this);
    }

    override fun onDetach() {
        super.onDetach()
        presenter.onSearchClosed()
    }

    override fun onStart() {
        super.onStart()
        if(pendingSearchUpdate)
        {
            pendingSearchUpdate = false;
            // resumed holds only the last request, so of several deferred calls only the most
            // recent is replayed.
            if(resumed)
            {
                onShow();
            }
            else{
                onHide()
            }
        }
    }

    @Subscribe
    fun onLogOut(logoutEvent: LogoutEvent){
        onHide();
    }

    @Subscribe
    fun onSearchRequested(requestSearchEvent: RequestSearchEvent){
        // Sets the text without submitting, so the query takes the debounced path.
        searchInBar.setQuery(requestSearchEvent.query, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Requires the activity layout to contain a Toolbar with R.id.toolbar.
        toolbar = activity!!.findViewById(R.id.toolbar)

        presenter = SearchEverythingPresenter(context)
        presenter.onSearchOpened();
    }

    override fun createValue(create: Boolean): SearchView {
        // Ignores create and returns the view made in onCreateView.
        return value!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        value = SearchView(inflater.context)
        return value!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The search bar must exist before the listener is attached and before the presenter binds
        // the view that refers to it.
        setupSearchBar()
        setupSearchQueryListener()

        presenter.attachView(value!!)
        value?.setPresenter(presenter)
        presenter.initViews()

        // Registered last, so bus events arrive only once searchInBar is initialised.
        bus.register(this)
    }
}
