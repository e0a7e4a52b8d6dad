package com.prirera.interact.activities

import com.prirera.interact.models.TimelineFile
import com.r0adkll.slidr.model.SlidrInterface

/**
 * Lets a media fragment drive its host's download button, position, displayed file and controls.
 */
interface IMediaFragmentHost {

    fun setDownloadButtonEnabled(enabled: Boolean)
    fun setCurrentPosition(position: Int)
    fun showMedia(file: TimelineFile, animate: Boolean)
    fun hideMediaControls()
    val slidrLock: SlidrInterface

}
