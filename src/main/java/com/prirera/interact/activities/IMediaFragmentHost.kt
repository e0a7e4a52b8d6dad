package com.prirera.interact.activities

import com.prirera.interact.models.TimelineFile
import com.r0adkll.slidr.model.SlidrInterface

/**
 * Lets a media fragment drive its host's swipe, position, displayed file and controls.
 */
interface IMediaFragmentHost {

    fun setSwipeEnabled(enabled: Boolean)
    fun setCurrentPosition(position: Int)
    fun showMedia(file: TimelineFile, animate: Boolean)
    fun hideMediaControls()
    val slidrLock: SlidrInterface

}
