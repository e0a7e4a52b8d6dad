// Written in place of the kotlin-android-extensions plugin's generated view accessors for activity_empty_with_toolbar_and_right_more_tab.xml
package kotlinx.android.synthetic.main.activity_empty_with_toolbar_and_right_more_tab

val android.app.Activity.drawer_layout: androidx.drawerlayout.widget.DrawerLayout get() = findViewById(com.prirera.interact.R.id.drawer_layout)
/**
 * menu_more is typed as the app's MoreViewImpl, so the view with that id must be of that class.
 */
val android.app.Activity.menu_more: com.prirera.interact.more.MoreViewImpl get() = findViewById(com.prirera.interact.R.id.menu_more)
/**
 * root_container and toolbar repeat the names and ids of the activity_empty_with_toolbar
 * accessors; which set applies depends only on the import.
 */
val android.app.Activity.root_container: android.widget.LinearLayout get() = findViewById(com.prirera.interact.R.id.root_container)
val android.app.Activity.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById(com.prirera.interact.R.id.toolbar)
