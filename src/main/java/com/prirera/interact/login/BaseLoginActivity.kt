/*
 * Base for login activities that forwards its onStart and onStop to an optional view set through
 * setMvpView.
 */
package com.prirera.interact.login

import com.prirera.interact.activities.BaseMVPActivity

abstract class BaseLoginActivity : BaseMVPActivity() {

    //  A reference to the mvp view
    private var mvpView: ILoginMvpView? = null

    protected fun setMvpView(x: ILoginMvpView?) {
        mvpView = x
    }

    override fun onStart() {
        super.onStart()
        mvpView?.onStart()
    }

    override fun onStop() {
        super.onStop()
        mvpView?.onStop()
    }

    /**
     * Providers call this to clear the form just before showing an error when a task is requested
     * again.
     */
    abstract fun resetLogin()
}
