// Written in place of the kotlin-android-extensions plugin's generated view accessors for fragment_notification.xml
package kotlinx.android.synthetic.main.fragment_notification.view

val android.view.View.notification_recycler_view: com.prirera.interact.views.CustomRecyclerView get() = findViewById(com.prirera.interact.R.id.notification_recycler_view)
/**
 * The swipeRefresh name also appears in activity_extended_timeline and fragment_people_directory
 * with this same type, and in view_home as CustomSwipeRefreshLayout; the import chooses which
 * getter and type a caller gets.
 */
val android.view.View.swipeRefresh: androidx.swiperefreshlayout.widget.SwipeRefreshLayout get() = findViewById(com.prirera.interact.R.id.swipeRefresh)
val android.view.View.notificationNoResults: android.widget.LinearLayout get() = findViewById(com.prirera.interact.R.id.notificationNoResults)
val android.view.View.clearAllNotificationsFAB: com.google.android.material.floatingactionbutton.FloatingActionButton get() = findViewById(com.prirera.interact.R.id.clearAllNotificationsFAB)
