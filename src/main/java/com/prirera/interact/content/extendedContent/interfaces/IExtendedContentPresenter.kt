package com.prirera.interact.content.extendedContent.interfaces

/**
 * Presenter of the "view all" page of a content widget.
 */
interface IExtendedContentPresenter
