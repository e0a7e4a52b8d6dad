package com.prirera.interact.content.extendedContent.interfaces

import com.prirera.interact.mvp.MvpView

/**
 * View of the "view all" page of a content widget.
 */
interface IExtendedContentView : MvpView
