/*
 * Feeds a pager one page per TimelineFile, building an ImageFragment or VideoFragment for each and
 * handing it the file as JSON in its arguments. Each fragment built is remembered by position
 * through a weak reference. When the pager reports a new primary page, the adapter uses these
 * references to tell the host whether that page's media is loaded and to prepare playback of video
 * pages on either side. pauseVideos walks the same references to pause every video fragment still
 * alive.
 */
package com.prirera.interact.timeline.mediaAdapter

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.prirera.interact.activities.IMediaFragmentHost
import com.prirera.interact.models.TimelineFile
import com.prirera.interact.timeline.mediaAdapter.fragments.BaseMediaFragment
import com.prirera.interact.timeline.mediaAdapter.fragments.ImageFragment
import com.prirera.interact.timeline.mediaAdapter.fragments.VideoFragment
import java.lang.ref.WeakReference

/**
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT keeps only the visible page's fragment in the resumed
 * state.
 */
class ImagesAndVideosAdapter(private val host: IMediaFragmentHost,
                             fragMan: FragmentManager,
                             private val timelineFileList: ArrayList<TimelineFile>) : FragmentPagerAdapter(fragMan, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private var currentFragment: BaseMediaFragment? = null

    @SuppressLint("UseSparseArrays")
    private val fragmentRefs = HashMap<Int, WeakReference<BaseMediaFragment>>()

    private fun getCachedFragment(position: Int): Fragment? =
        fragmentRefs[position]?.get()

    override fun getCount(): Int = timelineFileList.count()

    // Prepares playback of the videos next to the given position
    private fun updateAdjacentVideos(position: Int) {
        // For position 3, pages 2 and 4 are checked; at position 0 the left neighbour is skipped
        // by the bounds test.
        with(position - 1) {
            if (this >= 0 && timelineFileList[this].isVideo())
                (getCachedFragment(this) as VideoFragment?)?.setupPlayback()
        }
        with(position + 1) {
            if (this <= timelineFileList.lastIndex && timelineFileList[this].isVideo())
                (getCachedFragment(this) as VideoFragment?)?.setupPlayback()
        }
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, theObject: Any) {
        // The pager calls this on every layout pass, so the work only runs when the primary page
        // actually changes.
        if (currentFragment != theObject) {
            currentFragment = theObject as BaseMediaFragment
            host.setDownloadButtonEnabled(currentFragment!!.isMediaLoaded())
            updateAdjacentVideos(position)
        }
    }

    override fun getItem(position: Int): Fragment {
        val timelineFile = timelineFileList[position]
        val args = Bundle()
        args.putString("FileJson", timelineFile.toJson())
        val newFragment: BaseMediaFragment
        if (timelineFile.isImage()) {
            newFragment = ImageFragment()
        } else if (timelineFile.isVideo()) {
            newFragment = VideoFragment()
            args.putBoolean("IsOnlyItem", timelineFileList.size == 1)
        } else {
            throw Error("Dev error")
        }
        newFragment.arguments = args
        fragmentRefs[position] = WeakReference(newFragment)
        return newFragment
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return timelineFileList[position].titleParam
    }

    fun pauseVideos() {
        fragmentRefs
                .filter { it.value.get() is VideoFragment }
                .forEach {
                    (it.value.get() as VideoFragment).pausePlayer()
                }
    }
}
