/*
 * Base for pager pages: reads the TimelineFile lazily from the "FileJson" argument and caches it,
 * exposes the fragment's host as an IMediaFragmentHost, and shares one download service looked up
 * at construction. Subclasses report through isMediaLoaded whether their media is showing.
 */
package com.prirera.interact.timeline.mediaAdapter.fragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.IMediaFragmentHost
import com.prirera.interact.interfaces.IDownloadService
import com.prirera.interact.models.TimelineFile

abstract class BaseMediaFragment : Fragment() {
    companion object {}

    private var timelineFile: TimelineFile? = null
    private val downloadService = ServiceLocator.Instance.require(IDownloadService::class.java)

    fun requireFragmentActivity(): FragmentActivity {
        return activity as FragmentActivity
    }

    fun getTimelineFile(): TimelineFile {
        val fileJson = arguments?.getString("FileJson")
        // Parsed once; later calls reuse the cached object.
        if (timelineFile == null && fileJson != null) {
            timelineFile = TimelineFile.fromJson(fileJson)
        }
        return timelineFile!!
    }

    // The fragment's host, expected to implement IMediaFragmentHost
    fun getMediaHost(): IMediaFragmentHost? {
        // A null host yields null; a host of another type throws ClassCastException.
        return host as IMediaFragmentHost?
    }

    protected fun getDownloadService() = downloadService

    abstract fun isMediaLoaded(): Boolean
}
