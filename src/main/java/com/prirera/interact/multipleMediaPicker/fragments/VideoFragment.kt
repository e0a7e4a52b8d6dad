/*
 * Shows the device's video folders, one row per MediaStore bucket, and opens a tapped folder in
 * OpenGallery. onCreate calls loadBuckets, which fills bucketNames and bucketPaths in place on the
 * main thread before the view exists. onCreateView hands those same list objects to AlbumAdapter,
 * so the lists must never be replaced. A tap runs loadFolder, which fills the companion lists
 * folderPaths and selectionStates for that bucket, then starts OpenGallery. The companion lists
 * are shared by every instance of this fragment.
 */
package com.prirera.interact.multipleMediaPicker.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prirera.interact.R
import com.prirera.interact.multipleMediaPicker.Gallery
import com.prirera.interact.multipleMediaPicker.OpenGallery
import com.prirera.interact.multipleMediaPicker.adapters.AlbumAdapter

import java.io.File
import java.util.ArrayList
import java.util.HashSet

class VideoFragment : Fragment() {
    //Const
    companion object {
        /**
         * Paths of the folder last opened with loadFolder, newest first; index-aligned with
         * selectionStates.
         */
        val folderPaths: MutableList<String> = ArrayList()
        /**
         * One entry per path in folderPaths, each starting as false.
         */
        val selectionStates: MutableList<Boolean> = ArrayList()
    }

    /**
     * bucketNames[i] and bucketPaths[i] belong together: the bucket name and the path of its
     * newest existing video.
     */
    private val bucketNames: MutableList<String> = ArrayList()
    private val bucketPaths = ArrayList<String>()

    /**
     * Read by index in loadBuckets: 0 is the bucket name, 1 is the file path, so the order
     * matters.
     */
    private val bucketProjection = arrayOf(
        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
        MediaStore.Images.Media.DATA
    )
    private val fileProjection = arrayOf(
        MediaStore.Images.Media.DISPLAY_NAME,
        MediaStore.Images.Media.DATA
    )
    //End

    // View
    private lateinit var recyclerView: RecyclerView
    private lateinit var albumAdapter: AlbumAdapter
    //EndView

    private fun loadBuckets() {
        // Rows come sorted ascending by DATE_ADDED; the !! throws if the resolver returns no
        // cursor.
        val cursor = context!!.contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
            bucketProjection, null, null,
            MediaStore.Video.Media.DATE_ADDED
        )!!
        val names = ArrayList<String>(cursor.count)
        val paths = ArrayList<String>(cursor.count)
        val alreadyAdded = HashSet<String>()

        //Loop cursor and read data from it
        if (cursor.moveToLast()) {
            do {
                //Stop on cancel
                if (Thread.interrupted()) {
                    return
                }

                //Read data from cursor
                val name = cursor.getString(
                    cursor.getColumnIndex(
                        bucketProjection[0]
                    )
                )
                val path = cursor.getString(
                    cursor.getColumnIndex(
                        bucketProjection[1]
                    )
                )

                //Check if file exists
                if (File(path).exists() && !alreadyAdded.contains(name)) {
                    names.add(name)
                    paths.add(path)
                    alreadyAdded.add(name)
                }
            } while (cursor.moveToPrevious())
        }

        //Close cursor
        cursor.close()

        //Add found buckets to buckets list (remove previous buckets if state has been restored)
        bucketNames.clear()
        // Both lists are cleared and refilled rather than reassigned, because AlbumAdapter keeps
        // references to these same lists.
        bucketPaths.clear()
        bucketNames.addAll(names)
        bucketPaths.addAll(paths)
    }

    /**
     * Uses a one-column grid and registers the tap listener; runs from onCreateView after
     * albumAdapter is set.
     */
    private fun setupRecyclerView() {
        //Setup recyclerView
        val mLayoutManager: RecyclerView.LayoutManager = GridLayoutManager(
            context,
            1
        )

        recyclerView.layoutManager = mLayoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = albumAdapter

        //Add item click listener
        recyclerView.addOnItemTouchListener(
            RecyclerTouchListener(
                context!!,
                recyclerView,
                object : ClickListener {
                    // position indexes bucketNames, matching the adapter's order. loadFolder
                    // finishes before the intent is sent, so folderPaths and selectionStates
                    // already hold that bucket's videos when OpenGallery starts.
                    override fun onClick(view: View, position: Int) {
                        loadFolder(bucketNames[position])
                        val intent = Intent(context, OpenGallery::class.java)

                        intent.putExtra("FROM_NAME", resources.getString(R.string.videos))
                        intent.putExtra("FOLDER_NAME", bucketNames[position])
                        // The result goes to the hosting activity, not this fragment; with no
                        // activity attached nothing starts.
                        activity?.startActivityForResult(intent, Gallery.openGalleryRequestCode)
                    }

                    override fun onLongClick(view: View?, position: Int) {

                    }
                })

        )
        //Finally notify data set changed
        albumAdapter.notifyDataSetChanged()
    }

    /**
     * Loads the existing videos of one bucket, newest first, into folderPaths with one false
     * selection entry each. Example: rows p1, p2, p3 by date give folderPaths [p3, p2, p1] and
     * selectionStates [false, false, false].
     */
    fun loadFolder(bucket: String) {
        selectionStates.clear()
        // The bucket name is passed as a bound argument to the =? selection, not spliced into the
        // SQL text.
        val cursor = context!!.contentResolver.query(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, fileProjection,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?", arrayOf(bucket),
            MediaStore.Images.Media.DATE_ADDED
        )!!
        val paths = ArrayList<String>(cursor.count)
        val alreadyAdded = HashSet<String>()

        //Loop cursor and read data from it
        if (cursor.moveToLast()) {
            do {
                //Stop on cancel
                if (Thread.interrupted()) {
                    return
                }

                //Read data from cursor
                val path = cursor.getString(
                    cursor.getColumnIndex(
                        fileProjection[1]
                    )
                )

                //Check if file exists
                if (File(path).exists() && !alreadyAdded.contains(path)) {
                    paths.add(path)
                    alreadyAdded.add(path)
                    selectionStates.add(false)
                }
            } while (cursor.moveToPrevious())
        }

        //Close cursor
        cursor.close()
        //Add found paths to paths list (remove previous paths if state has been restored)
        folderPaths.clear()
        folderPaths.addAll(paths)
    }

    /**
     * Buckets load here, synchronously, so they are ready when onCreateView builds the adapter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //Reset lists before loading the new data
        bucketNames.clear()
        bucketPaths.clear()
        folderPaths.clear()
         //Start item fetching of required data
        loadBuckets()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        //Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.multiple_media_picker_fragment, container, false)
        recyclerView = view.findViewById(R.id.recycler_view)
        //Initialize album adapter
        albumAdapter = AlbumAdapter(bucketNames, bucketPaths, context!!)
        //Setup recyclerView with proper data
         setupRecyclerView()
         //Return the newly created view
        return view
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface ClickListener {
        fun onClick(view: View, position: Int)
        fun onLongClick(view: View?, position: Int)
    }

    /**
     * Turns touches on the list into ClickListener calls: a single tap reports onClick for the row
     * under the finger, and a long press reports onLongClick.
     */
    private class RecyclerTouchListener(
        context: Context,
        recyclerView: RecyclerView,
        clickListener: com.prirera.interact.multipleMediaPicker.fragments.VideoFragment.ClickListener
    ) : RecyclerView.OnItemTouchListener {
        private val clickListener: com.prirera.interact.multipleMediaPicker.fragments.VideoFragment.ClickListener
        private val gestureDetector: GestureDetector

        /**
         * The detector returns true for the up event of a single tap, which triggers onClick;
         * returning false keeps the event going to the RecyclerView so scrolling still works.
         */
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            //Get the child view under the touch point
            val child = rv.findChildViewUnder(e.x, e.y)

            //Notify click listener
            if (child != null && gestureDetector.onTouchEvent(e)) clickListener.onClick(
                child,
                rv.getChildAdapterPosition(child)
            )

            return false
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

        init {
            this.clickListener = clickListener
            gestureDetector =
                GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                    // Returning true marks the tap as handled, which is what onInterceptTouchEvent
                    // checks for.
                    override fun onSingleTapUp(e: MotionEvent): Boolean {
                        return true
                    }

                    override fun onLongPress(e: MotionEvent) {
                        val child = recyclerView.findChildViewUnder(e.x, e.y)

                        //Notify click listener
                        if (child != null) clickListener.onLongClick(
                            child,
                            recyclerView.getChildAdapterPosition(child)
                        )
                    }
                })
        }
    }
}
