// Written in place of the kotlin-android-extensions plugin's generated view accessors for view_composer_text_mentions.xml
package kotlinx.android.synthetic.main.view_composer_text_mentions.view

/**
 * post_timeline_text is typed here as the app's MentionsEditText, while the
 * activity_timeline_post_expanded accessor with the same name and id is a TextView; the import
 * decides which type a caller gets.
 */
val android.view.View.post_timeline_text: com.prirera.interact.views.MentionsEditText get() = findViewById(com.prirera.interact.R.id.post_timeline_text)
val android.view.View.mentions_results_layout: android.widget.LinearLayout get() = findViewById(com.prirera.interact.R.id.mentions_results_layout)
val android.view.View.mentions_results_recycler_view: androidx.recyclerview.widget.RecyclerView get() = findViewById(com.prirera.interact.R.id.mentions_results_recycler_view)
