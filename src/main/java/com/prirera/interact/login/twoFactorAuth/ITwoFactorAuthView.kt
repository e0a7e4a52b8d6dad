package com.prirera.interact.login.twoFactorAuth

import com.prirera.interact.login.ILoginMvpView

interface ITwoFactorAuthView : ILoginMvpView {
    /**
     * Redraws the code form from the presenter's state.
     */
    fun updateView()
}
