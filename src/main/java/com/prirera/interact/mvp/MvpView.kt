package com.prirera.interact.mvp

import android.content.res.Configuration

/**
 * Bound of every view a presenter can attach. Views that lay out differently by configuration, or show
 * progress, override these; the rest keep the empty bodies.
 */
interface MvpView {
    fun applyConfiguration(cfg: Configuration) {}

    fun showProgress() {}

    fun hideProgress() {}
}
