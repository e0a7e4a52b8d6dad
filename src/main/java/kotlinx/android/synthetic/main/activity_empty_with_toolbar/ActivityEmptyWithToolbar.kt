// Written in place of the kotlin-android-extensions plugin's generated view accessors for activity_empty_with_toolbar.xml
package kotlinx.android.synthetic.main.activity_empty_with_toolbar

val android.app.Activity.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById(com.prirera.interact.R.id.toolbar)
val android.app.Activity.toolbar_logo: android.widget.ImageView get() = findViewById(com.prirera.interact.R.id.toolbar_logo)
val android.app.Activity.root_container: android.widget.LinearLayout get() = findViewById(com.prirera.interact.R.id.root_container)
