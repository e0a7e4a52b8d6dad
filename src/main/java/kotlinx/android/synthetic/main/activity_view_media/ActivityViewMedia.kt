// Written in place of the kotlin-android-extensions plugin's generated view accessors for activity_view_media.xml
package kotlinx.android.synthetic.main.activity_view_media

val android.app.Activity.constraintLayout: androidx.constraintlayout.widget.ConstraintLayout get() = findViewById(com.prirera.interact.R.id.constraintLayout)
val android.app.Activity.toolbar: androidx.appcompat.widget.Toolbar get() = findViewById(com.prirera.interact.R.id.toolbar)
val android.app.Activity.viewPager: androidx.viewpager.widget.ViewPager get() = findViewById(com.prirera.interact.R.id.viewPager)
