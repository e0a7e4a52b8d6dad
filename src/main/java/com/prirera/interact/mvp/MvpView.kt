package com.prirera.interact.mvp

/**
 * Marker for views a presenter can attach.
 */
interface MvpView
