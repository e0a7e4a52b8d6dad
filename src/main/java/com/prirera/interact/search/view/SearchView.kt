/*
 * A FrameLayout that shows the search screen. It switches between four parts: the recent-searches
 * list, the search-results list, a "no recents" panel and a "no results" panel. Filter chip
 * toggles go to an ISearchPresenter as comma-separated content-type keys. setPresenter must run
 * before setRecentVisibility or any chip toggle, and setupScrollListener must run before detach,
 * because both read lateinit fields. Once registered, an inner global-layout listener moves the
 * bottom anchor of the no-recents panel. When the search bar is active and the panel fits, it
 * anchors to a guideline; otherwise it anchors to the search parent.
 */
package com.prirera.interact.search.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.chip.Chip
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.extensions.getGuidePercent
import com.prirera.interact.helpers.EndlessRecyclerViewScrollListener
import com.prirera.interact.helpers.KeyboardHelper
import com.prirera.interact.helpers.ViewHelper
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.main.BaseRecentsSearchAdapter
import com.prirera.interact.mvp.MvpView
import com.prirera.interact.search.ISearchFragmentHost
import com.prirera.interact.search.presenter.ISearchPresenter
import com.prirera.interact.views.CustomRecyclerView

/**
 * Layout inflation and listener creation happen at construction. Adapters, listeners and the
 * presenter come later through the setup and set methods.
 */
class SearchView(context: Context) : FrameLayout(context), MvpView {

    /**
     * This listener is created in init but only registered in setupScrollListener and removed in
     * detach. Layout adjustment is active only between those two calls.
     */
    private val globalLayoutListener : ViewTreeObserver.OnGlobalLayoutListener
    private lateinit var presenter: ISearchPresenter
    /**
     * When set, onGlobalLayout decides whether search is active from the keyboard state of this
     * widget. When null, it asks the hosting context, if that context is an ISearchFragmentHost.
     * detach sets it back to null.
     */
    var searchView: androidx.appcompat.widget.SearchView? = null
    /**
     * This listener is kept so that detach can remove exactly this one from the recent-searches
     * list.
     */
    private lateinit var scrollListener: RecyclerView.OnScrollListener

    //region Initialisation

    init {
        // Passing this as the root attaches the inflated children to this FrameLayout, which is
        // what lets every later findViewById call on this view resolve them.
        LayoutInflater.from(context).inflate(R.layout.fragment_search, this)
        globalLayoutListener = CustomViewTreeObserver(this)
    }

    //endregion Initialisation

    //region Helper Methods

    private fun updateChipColors() {
        // Each state row pairs by index with the color arrays below: index 0 is used when a chip
        // is unchecked and index 1 when it is checked.
        val states =
            arrayOf(
                intArrayOf(-android.R.attr.state_checked), //unchecked
                intArrayOf(android.R.attr.state_checked)  //checked
            )
        val colorsForIcons = intArrayOf(ContextCompat.getColor(context, R.color.iconGrey), ContextCompat.getColor(context, R.color.textWhite70))
        // If there is no tenant info or no tenant colors, the method returns before touching any
        // chip, so every chip keeps its existing tint and background.
        val colorBackground =
            ServiceLocator.Instance.require(ITenantInformationService::class.java).getTenantInfo()
                ?.tenantColors?.let {
                    // Unchecked chips get the light grey background and checked chips get the
                    // tenant accent color.
                    intArrayOf(ContextCompat.getColor(context, R.color.lightGreyBackground), it.accentColor)
                } ?: return

        val iconColor = ColorStateList(states, colorsForIcons)
        val backgroundColor = ColorStateList(states, colorBackground)

        // The same two ColorStateList instances are applied to all seven filter chips, so they all
        // switch colors by checked state alone.
        findViewById<Chip>(R.id.filterPeople).setChipIconTint(iconColor)
        findViewById<Chip>(R.id.filterPeople).setChipBackgroundColor(backgroundColor)

        findViewById<Chip>(R.id.filterBlog).setChipIconTint(iconColor)
        findViewById<Chip>(R.id.filterBlog).setChipBackgroundColor(backgroundColor)

        findViewById<Chip>(R.id.filterPage).setChipIconTint(iconColor)
        findViewById<Chip>(R.id.filterPage).setChipBackgroundColor(backgroundColor)

        findViewById<Chip>(R.id.filterTeam).setChipIconTint(iconColor)
        findViewById<Chip>(R.id.filterTeam).setChipBackgroundColor(backgroundColor)

        findViewById<Chip>(R.id.filterEvent).setChipIconTint(iconColor)
        findViewById<Chip>(R.id.filterEvent).setChipBackgroundColor(backgroundColor)

        findViewById<Chip>(R.id.filterForum).setChipIconTint(iconColor)
        findViewById<Chip>(R.id.filterForum).setChipBackgroundColor(backgroundColor)

        findViewById<Chip>(R.id.filterOther).setChipIconTint(iconColor)
        findViewById<Chip>(R.id.filterOther).setChipBackgroundColor(backgroundColor)
    }

    // Adds the string for context to the filter button's Content Description
    private fun updateChipContentDescriptions() {
        // Each chip's current text is passed into the shared format string, so this needs to run
        // after the chip labels are set by inflation.
        findViewById<Chip>(R.id.filterPeople).contentDescription =
            resources.getString(R.string.cd_chip_filter_format, findViewById<Chip>(R.id.filterPeople).text)

        findViewById<Chip>(R.id.filterBlog).contentDescription =
            resources.getString(R.string.cd_chip_filter_format, findViewById<Chip>(R.id.filterBlog).text)

        findViewById<Chip>(R.id.filterPage).contentDescription =
            resources.getString(R.string.cd_chip_filter_format, findViewById<Chip>(R.id.filterPage).text)

        findViewById<Chip>(R.id.filterTeam).contentDescription =
            resources.getString(R.string.cd_chip_filter_format, findViewById<Chip>(R.id.filterTeam).text)

        findViewById<Chip>(R.id.filterEvent).contentDescription =
            resources.getString(R.string.cd_chip_filter_format, findViewById<Chip>(R.id.filterEvent).text)

        findViewById<Chip>(R.id.filterForum).contentDescription =
            resources.getString(R.string.cd_chip_filter_format, findViewById<Chip>(R.id.filterForum).text)

        findViewById<Chip>(R.id.filterOther).contentDescription =
            resources.getString(R.string.cd_chip_filter_format, findViewById<Chip>(R.id.filterOther).text)
    }

    //endregion Helper Methods

    //region View Logic

    fun setNoResultsVisibility(show : Boolean) {
        // Shows or hides the no-results panel. Showing it hides the results list; hiding it
        // restores the list only when neither recents view is on screen.
        findViewById<LinearLayout>(R.id.noResults).visibility = if (show) VISIBLE else GONE

        if (show) {
            // INVISIBLE rather than GONE keeps the results list in the layout while the no-results
            // panel covers its area.
            findViewById<CustomRecyclerView>(R.id.search_results_recycler_view).visibility =
                INVISIBLE
        }
        else {
            val isRecentVisible: Boolean =
                findViewById<CustomRecyclerView>(R.id.recentSearches).visibility == VISIBLE
            val isNoRecentVisible: Boolean =
                findViewById<LinearLayout>(R.id.noRecents).visibility == VISIBLE

            // If the recent searches or recent search controls are not visible, search.
            val resultsVisibility =
                if (isRecentVisible || isNoRecentVisible) GONE else VISIBLE

            findViewById<CustomRecyclerView>(R.id.search_results_recycler_view).visibility = resultsVisibility
        }
    }

    /**
     * Besides storing the presenter, this fills the no-recents title, body and icon from the
     * resource ids the presenter provides.
     */
    fun setPresenter(p: ISearchPresenter) {
        presenter = p
        findViewById<TextView>(R.id.search_norecents_title).text = resources.getString(presenter.noRecentsTitleRes)
        findViewById<TextView>(R.id.search_norecents_body).text = resources.getString(presenter.noRecentsBodyRes)
        findViewById<ImageView>(R.id.search_norecents_icon).setImageDrawable(AppCompatResources.getDrawable(context, presenter.noRecentsIconRes))
    }

    /**
     * With show true, exactly one of the recents list or the no-recents panel becomes VISIBLE and
     * the results list is hidden.
     */
    fun setRecentVisibility(show: Boolean) {
        if (show) {
            val hasRecents = presenter.hasRecentSearches()
            // With no recents, the list becomes INVISIBLE rather than GONE, so it keeps its layout
            // space while the no-recents panel shows.
            findViewById<CustomRecyclerView>(R.id.recentSearches).visibility = if (hasRecents) VISIBLE else INVISIBLE
            findViewById<CustomRecyclerView>(R.id.search_results_recycler_view).visibility = GONE
            findViewById<LinearLayout>(R.id.noRecents).visibility = if (hasRecents) GONE else VISIBLE
            // By this point recents or noRecents is VISIBLE, so setNoResultsVisibility(false)
            // hides the no-results panel and leaves the results list GONE.
            setNoResultsVisibility(false)
        } else {
            // This branch leaves the no-results panel unchanged, so a panel shown earlier stays
            // visible over the results list.
            findViewById<CustomRecyclerView>(R.id.recentSearches).visibility = GONE
            findViewById<CustomRecyclerView>(R.id.search_results_recycler_view).visibility = VISIBLE
            findViewById<LinearLayout>(R.id.noRecents).visibility = GONE
        }
    }

    /**
     * The same listener is attached to both lists. Registering the global-layout listener here
     * means the no-recents anchoring starts only after this call.
     */
    fun setupScrollListener(listener: RecyclerView.OnScrollListener) {
        this.scrollListener = listener
        findViewById<CustomRecyclerView>(R.id.search_results_recycler_view).addOnScrollListener(this.scrollListener)
        findViewById<CustomRecyclerView>(R.id.recentSearches).addOnScrollListener(this.scrollListener)
        viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    // Scroll to top of recyclerview
    fun showSearchResults() {
        // Switches from recents to the results list before jumping to the first item.
        setRecentVisibility(false)
        (findViewById<CustomRecyclerView>(R.id.search_results_recycler_view))?.scrollToPosition(0)
    }

    /**
     * clearOnScrollListeners removes every listener from the results list, including the one added
     * in setupSearchResults. The recents list loses only the stored listener. Calling this before
     * setupScrollListener throws, because scrollListener would be uninitialized.
     */
    fun detach() {
        findViewById<CustomRecyclerView>(R.id.search_results_recycler_view).clearOnScrollListeners()
        findViewById<CustomRecyclerView>(R.id.recentSearches).removeOnScrollListener(this.scrollListener)
        viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
        searchView = null
    }

    /**
     * As an inner class, this listener reads the outer view's searchView and calls its
     * findViewById. Its own view field is the outer SearchView.
     */
    inner class CustomViewTreeObserver(private val view: View) : ViewTreeObserver.OnGlobalLayoutListener {

        //region Helper Methods
        // This method updates the layout constraints for the no recents layout. This method
        // only update the layout if there is an anchor change
        private fun updateLayoutConstraint(
            view: View,
            anchorResourceId: Int
        ) {
            // The bottom anchor is changed and a layout requested only when it differs. Without
            // that check, each global layout would request another layout.
            val constraintLayoutParams =
                findViewById<LinearLayout>(R.id.noRecents)
                    .layoutParams as ConstraintLayout.LayoutParams

            // Check if the anchor has actually changed.
            if (constraintLayoutParams.bottomToBottom != anchorResourceId) {
                // Set the new anchor id.
                constraintLayoutParams.bottomToBottom = anchorResourceId

                // Request layout update only if something has really changed.
                view.requestLayout()
            }
        }

        /**
         * For example, a 2400 px decor root minus a 100 status bar, 150 navigation bar, 150 action
         * bar and 200 bottom navigation gives 1800. The context must be an AppCompatActivity with
         * a support action bar, or the cast or the !! throws.
         */
        private fun computeAvailableHeight(): Int {
            val activity = (view.getContext() as AppCompatActivity)
            val decorRootView = activity.window.decorView.rootView

            return decorRootView.height - ViewHelper.getStatusBarHeight() - ViewHelper.getNavigationBarHeight() -
                    (activity.supportActionBar!!).height - ViewHelper.getBottomNavigationHeight()
        }

        /**
         * The window's visible display frame excludes the area covered by the soft keyboard, so
         * this shrinks while the keyboard is up. The action bar height is then subtracted.
         */
        private fun computeVisibleHeight(): Int {
            val activity = (view.getContext() as AppCompatActivity)
            val rect = Rect()
            activity.window.decorView.rootView.getWindowVisibleDisplayFrame(rect)

            return rect.height() - (activity.supportActionBar!!).height
        }
        //endregion Helper Methods

        //region Layout Logic
        override fun onGlobalLayout() {
            // Stays false when there is neither a searchView nor an ISearchFragmentHost context,
            // which leads straight to the search_parent anchor below.
            var isSearchBarActive = false

            if (searchView != null)
                isSearchBarActive = KeyboardHelper.isKeyboardVisible(searchView!!)
            else if (view.getContext() is ISearchFragmentHost)
                isSearchBarActive = (view.getContext() as ISearchFragmentHost).isSearchActive()

            val chipHolderHeight: Int = findViewById<HorizontalScrollView>(R.id.chip_holder).height
            val visibleHeight = computeVisibleHeight()
            val visibleHeightWithoutChips = visibleHeight - chipHolderHeight
            val availableHeight = computeAvailableHeight()

            if (isSearchBarActive) {
                // The guideline is used only when the no-recents panel fits in the visible height
                // left after the chip row. Otherwise it falls through to the parent anchor.
                if (visibleHeightWithoutChips >= findViewById<LinearLayout>(R.id.noRecents).height) {
                    // For example, a visible height of 900 with an available height of 1800 puts
                    // the guideline at 0.5 of the layout.
                    val percent: Float = visibleHeight.toFloat() / availableHeight
                    // The percent is only set when it changed, avoiding a fresh layout pass that
                    // would trigger this listener again with the same value.
                    if (findViewById<Guideline>(R.id.bottomGuideline).getGuidePercent() != percent)
                        findViewById<Guideline>(R.id.bottomGuideline).setGuidelinePercent(percent)

                    updateLayoutConstraint(
                        findViewById<LinearLayout>(R.id.noRecents),
                        R.id.bottomGuideline
                    )
                    return
                }
            }

            // Reached when search is inactive or the panel doesn't fit, so the panel goes back to
            // the bottom of search_parent.
            updateLayoutConstraint(findViewById<LinearLayout>(R.id.noRecents), R.id.search_parent)
        }
        //endregion Layout Logic
    }

    //endregion View Logic

    //region Events

    // Passes string of appropriate content types to involved classes
    private fun onFilterChanged(key: String, isChecked: Boolean) {
        // Chips are recolored on every toggle, so the tenant colors first appear after the first
        // toggle. The key and checked state are then passed on unchanged.
        updateChipColors()
        presenter.setFilterEnabled(key, isChecked)
    }

    //endregion Events

    //region Setup

    fun setupSearchResults(
        layoutManager: LinearLayoutManager,
        listener: EndlessRecyclerViewScrollListener,
        searchResultsAdapter: RecyclerView.Adapter<*>
    ) {
        // The endless-scroll listener is added on top of any listener from setupScrollListener.
        // Only detach's clearOnScrollListeners removes it.
        findViewById<CustomRecyclerView>(R.id.search_results_recycler_view)?.layoutManager =
            layoutManager
        findViewById<CustomRecyclerView>(R.id.search_results_recycler_view)?.itemAnimator = DefaultItemAnimator()
        findViewById<CustomRecyclerView>(R.id.search_results_recycler_view)?.adapter =
            searchResultsAdapter
        findViewById<CustomRecyclerView>(R.id.search_results_recycler_view).addOnScrollListener(
            listener
        )
    }

    fun setupRecentSearches(recentSearchAdapter: BaseRecentsSearchAdapter) {
        // The recents list gets its own new vertical LinearLayoutManager each time this is called.
        findViewById<CustomRecyclerView>(R.id.recentSearches)?.layoutManager =
            LinearLayoutManager(context)
        findViewById<CustomRecyclerView>(R.id.recentSearches)?.adapter = recentSearchAdapter
    }

    /**
     * Each chip maps to one comma-separated string of content types. Unchecking sends the same
     * string with isChecked false, so the presenter can turn that group off.
     */
    fun setupFilterListeners() {
        // Add content descriptions
        updateChipContentDescriptions()

        findViewById<Chip>(R.id.filterPeople)
            .setOnCheckedChangeListener { chip, isChecked ->
                onFilterChanged(
                    "Person,Profile Post,Profile Comment",
                    isChecked
                )
            }

        findViewById<Chip>(R.id.filterBlog)
            .setOnCheckedChangeListener { chip, isChecked ->
                onFilterChanged(
                    "Blog,Blog Post",
                    isChecked
                )
            }

        findViewById<Chip>(R.id.filterPage)
            .setOnCheckedChangeListener { chip, isChecked ->
                onFilterChanged(
                    "Page,Document",
                    isChecked
                )
            }

        findViewById<Chip>(R.id.filterTeam)
            .setOnCheckedChangeListener { chip, isChecked ->
                onFilterChanged(
                    "Team,Team Section,Team Blog,Team Blog Post",
                    isChecked
                )
            }

        findViewById<Chip>(R.id.filterEvent)
            .setOnCheckedChangeListener { chip, isChecked ->
                onFilterChanged(
                    "Event",
                    isChecked
                )
            }

        findViewById<Chip>(R.id.filterForum)
            .setOnCheckedChangeListener { chip, isChecked ->
                onFilterChanged(
                    "Forum,Forum Discussion,Forum Question,Forum Ideas Board,Forum Ideas List," +
                            "Forum Post",
                    isChecked
                )
            }

        // Remaining content types
        findViewById<Chip>(R.id.filterOther)
            .setOnCheckedChangeListener { chip, isChecked ->
                onFilterChanged(
                    "Company,Location,Group,Department,Workflow,Site,Content Area,Side Menu Item," +
                            "Gallery,Gallery Image,External Contact,Category,Calendar,Link," +
                            "Media,SharePoint Page,Search Application",
                    isChecked
                )
            }
    }

    //endregion Setup
}
