// Written in place of the kotlin-android-extensions plugin's generated view accessors for activity_extended_timeline.xml
package kotlinx.android.synthetic.main.activity_extended_timeline

val android.view.View.extended_timeline_recycler_view: com.prirera.interact.views.CustomRecyclerView get() = findViewById(com.prirera.interact.R.id.extended_timeline_recycler_view)
val android.view.View.swipeRefresh: androidx.swiperefreshlayout.widget.SwipeRefreshLayout get() = findViewById(com.prirera.interact.R.id.swipeRefresh)
