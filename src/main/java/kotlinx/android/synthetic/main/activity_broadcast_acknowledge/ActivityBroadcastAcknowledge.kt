// Written in place of the kotlin-android-extensions plugin's generated view accessors for activity_broadcast_acknowledge.xml
package kotlinx.android.synthetic.main.activity_broadcast_acknowledge

/**
 * These accessors have an Activity receiver, so findViewById searches the activity's window, and
 * they resolve only once the activity has set a content view containing this layout's views; each
 * read repeats the lookup.
 */
val android.app.Activity.broadcast_web_view: android.webkit.WebView get() = findViewById(com.prirera.interact.R.id.broadcast_web_view)
val android.app.Activity.broadcast_ack_button: android.widget.Button get() = findViewById(com.prirera.interact.R.id.broadcast_ack_button)
val android.app.Activity.broadcast_dismiss_button: android.widget.Button get() = findViewById(com.prirera.interact.R.id.broadcast_dismiss_button)
val android.app.Activity.broadcast_prompt: android.widget.TextView get() = findViewById(com.prirera.interact.R.id.broadcast_prompt)
val android.app.Activity.broadcast_checkbox: android.widget.CheckBox get() = findViewById(com.prirera.interact.R.id.broadcast_checkbox)
val android.app.Activity.broadcast_title: android.widget.TextView get() = findViewById(com.prirera.interact.R.id.broadcast_title)
val android.app.Activity.broadcastNestedScrollView: androidx.core.widget.NestedScrollView get() = findViewById(com.prirera.interact.R.id.broadcastNestedScrollView)
val android.app.Activity.broadcast_divider: android.view.View get() = findViewById(com.prirera.interact.R.id.broadcast_divider)
/**
 * The name progressBar is also declared for other layouts in sibling packages over the same
 * R.id.progressBar, and the import chooses which one is used; each returns the first view with
 * that id found in the hierarchy.
 */
val android.app.Activity.progressBar: android.widget.ProgressBar get() = findViewById(com.prirera.interact.R.id.progressBar)
