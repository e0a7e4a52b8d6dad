package com.prirera.interact.timeline.postExpanded.interfaces

import com.prirera.interact.mvp.MvpView

interface ITimelinePostExpandedView : MvpView {
    /**
     * Scrolls to the first media attachment when hasSupportedMedia is true, else to the first
     * document.
     */
    fun scrollToAttachment(hasSupportedMedia: Boolean)
}
