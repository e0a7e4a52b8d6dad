package com.prirera.interact.login.locallogin

import com.prirera.interact.login.ILoginMvpView

interface ILocalLoginView : ILoginMvpView {
    /**
     * Redraws the form from the presenter's state.
     */
    fun updateViewState()
}
