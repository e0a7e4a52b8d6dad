package com.prirera.interact.login.tenantUrl

import com.prirera.interact.mvp.MvpView

interface ITenantUrlView : MvpView {
    /**
     * Redraws progress, button and help text from the presenter's state.
     */
    fun updateState()
}
