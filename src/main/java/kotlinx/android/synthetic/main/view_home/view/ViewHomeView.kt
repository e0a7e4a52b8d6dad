// Written in place of the kotlin-android-extensions plugin's generated view accessors for view_home.xml
package kotlinx.android.synthetic.main.view_home.view

/**
 * This swipeRefresh is the app's CustomSwipeRefreshLayout, while other layouts' swipeRefresh
 * accessors give the library SwipeRefreshLayout under the same name; only importing this package
 * gives the custom type.
 */
val android.view.View.swipeRefresh: com.prirera.interact.views.CustomSwipeRefreshLayout get() = findViewById(com.prirera.interact.R.id.swipeRefresh)
val android.view.View.recyclerView: androidx.recyclerview.widget.RecyclerView get() = findViewById(com.prirera.interact.R.id.recyclerView)
val android.view.View.spacer: android.view.View get() = findViewById(com.prirera.interact.R.id.spacer)
val android.view.View.noWidgets: android.widget.TextView get() = findViewById(com.prirera.interact.R.id.noWidgets)
/**
 * spinnerLayout, progressBar and progressBarMessage are separate views, each looked up again on
 * every read.
 */
val android.view.View.spinnerLayout: android.widget.LinearLayout get() = findViewById(com.prirera.interact.R.id.spinnerLayout)
val android.view.View.progressBar: android.widget.ProgressBar get() = findViewById(com.prirera.interact.R.id.progressBar)
val android.view.View.progressBarMessage: android.widget.TextView get() = findViewById(com.prirera.interact.R.id.progressBarMessage)
