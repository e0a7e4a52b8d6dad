// Written in place of the kotlin-android-extensions plugin's generated view accessors for activity_timeline_post_expanded.xml
package kotlinx.android.synthetic.main.activity_timeline_post_expanded.view

val android.view.View.extended_timeline_recycler_view: androidx.recyclerview.widget.RecyclerView get() = findViewById(com.prirera.interact.R.id.extended_timeline_recycler_view)
val android.view.View.post_timeline_text: android.widget.TextView get() = findViewById(com.prirera.interact.R.id.post_timeline_text)
val android.view.View.mainContent: android.widget.LinearLayout get() = findViewById(com.prirera.interact.R.id.mainContent)
