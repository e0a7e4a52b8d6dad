package com.prirera.interact.activities

import com.prirera.interact.models.TimelineFile
import com.r0adkll.slidr.model.SlidrInterface

/**
 * Lets a media fragment drive its host's download button, action bar and displayed file.
 */
interface IMediaFragmentHost {

    fun setDownloadButtonEnabled(enabled: Boolean)
    fun setControlsVisibility(visibility: Int)
    fun showMedia(file: TimelineFile, enabled: Boolean)
    fun toggleMediaControls()
    val slidrLock: SlidrInterface

}
