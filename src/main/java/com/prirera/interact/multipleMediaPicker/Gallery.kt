package com.prirera.interact.multipleMediaPicker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.prirera.interact.activities.BaseActivity
import com.prirera.interact.multipleMediaPicker.fragments.VideoFragment

/**
 * Picks videos from the media store: lists the video albums (VideoFragment), opens one in
 * OpenGallery, and returns the chosen file paths under resultPathsKey().
 */
class Gallery : BaseActivity() {

    companion object {
        const val extraTitle = "gallery.title"
        const val extraMode = "gallery.mode"

        /**
         * The only mode there is: videos, chosen album by album.
         */
        const val defaultMode = 1

        /**
         * Request code under which OpenGallery is started from the album list.
         */
        const val openGalleryRequestCode = 301

        private const val resultPaths = "gallery.resultPaths"

        /**
         * Key of the ArrayList<String> of picked file paths in the result intent.
         */
        @JvmStatic
        fun resultPathsKey(): String = resultPaths
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra(extraTitle)?.let { title = it }

        // A restored activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, VideoFragment())
                .commit()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Picked paths are handed on to the caller; backing out of an album keeps the album list
        // open.
        if (requestCode == openGalleryRequestCode && resultCode == Activity.RESULT_OK) {
            val paths = data?.getStringArrayListExtra(resultPathsKey())
            if (!paths.isNullOrEmpty()) {
                setResult(Activity.RESULT_OK, Intent().putStringArrayListExtra(resultPathsKey(), paths))
                finish()
            }
        }
    }
}
