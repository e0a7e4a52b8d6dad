// Written in place of the kotlin-android-extensions plugin's generated view accessors for activity_main.xml
package kotlinx.android.synthetic.main.activity_main

val android.view.View.top_menu: com.prirera.interact.topMenu.TopMenuView get() = findViewById(com.prirera.interact.R.id.top_menu)
val android.view.View.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById(com.prirera.interact.R.id.toolbar)
val android.view.View.bottom_navigation: com.google.android.material.bottomnavigation.BottomNavigationView get() = findViewById(com.prirera.interact.R.id.bottom_navigation)
/**
 * viewpager and top_menu are typed as the app's own view classes, so the views with these ids must
 * be of those classes or the cast in the getter fails; every read repeats the lookup.
 */
val android.view.View.viewpager: com.prirera.interact.views.CustomViewPager get() = findViewById(com.prirera.interact.R.id.viewpager)
