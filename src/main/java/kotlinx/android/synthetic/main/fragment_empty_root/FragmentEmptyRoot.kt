// Written in place of the kotlin-android-extensions plugin's generated view accessors for fragment_empty_root.xml
package kotlinx.android.synthetic.main.fragment_empty_root

val androidx.fragment.app.Fragment.root_container: android.widget.LinearLayout get() = requireView().findViewById(com.prirera.interact.R.id.root_container)
