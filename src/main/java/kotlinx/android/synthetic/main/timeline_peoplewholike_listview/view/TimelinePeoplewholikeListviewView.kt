// Written in place of the kotlin-android-extensions plugin's generated view accessors for timeline_peoplewholike_listview.xml
package kotlinx.android.synthetic.main.timeline_peoplewholike_listview.view

val android.view.View.recyclerView: androidx.recyclerview.widget.RecyclerView get() = findViewById(com.prirera.interact.R.id.recyclerView)
