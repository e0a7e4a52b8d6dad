// Written in place of the kotlin-android-extensions plugin's generated view accessors for fragment_people_directory.xml
package kotlinx.android.synthetic.main.fragment_people_directory.view

/**
 * peopleSearchBar is the AndroidX appcompat SearchView, not the framework
 * android.widget.SearchView, so callers must use the AndroidX API on it.
 */
val android.view.View.peopleSearchBar: androidx.appcompat.widget.SearchView get() = findViewById(com.prirera.interact.R.id.peopleSearchBar)
val android.view.View.noResultsText: android.widget.TextView get() = findViewById(com.prirera.interact.R.id.noResultsText)
val android.view.View.swipeRefresh: androidx.swiperefreshlayout.widget.SwipeRefreshLayout get() = findViewById(com.prirera.interact.R.id.swipeRefresh)
val android.view.View.people_directory_recycler_view: com.prirera.interact.views.CustomRecyclerView get() = findViewById(com.prirera.interact.R.id.people_directory_recycler_view)
/**
 * noResults (a LinearLayout) and noResultsText (a TextView) are separate views with separate ids.
 */
val android.view.View.noResults: android.widget.LinearLayout get() = findViewById(com.prirera.interact.R.id.noResults)
