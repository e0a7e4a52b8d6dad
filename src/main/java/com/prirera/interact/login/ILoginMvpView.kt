package com.prirera.interact.login

import com.prirera.interact.mvp.MvpView

/**
 * A login screen's view; BaseLoginActivity forwards its onStart and onStop to it.
 */
interface ILoginMvpView : MvpView {
    fun onStart()
    fun onStop()
}
