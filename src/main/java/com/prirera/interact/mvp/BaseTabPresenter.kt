/*
 * Adds tab-loaded state and host elevation handling to presenters whose view is an Android View.
 * notifyTabLoaded posts a task to the view and, when it runs, publishes InitialTabLoadedEvent on
 * the Bus only if the tab is then marked loaded. removeHostElevation saves and zeroes the
 * elevation of an ISearchFragmentHost context, and restoreHostElevation writes the saved value
 * back.
 */
package com.prirera.interact.mvp

import android.view.View

import com.prirera.interact.ServiceLocator
import com.prirera.interact.events.InitialTabLoadedEvent
import com.prirera.interact.search.ISearchFragmentHost
import com.squareup.otto.Bus

abstract class BaseTabPresenter<V : MvpView> : BasePresenter<V>(), IBaseTabPresenter {

    private var tabLoaded = false
    private var savedElevation = 0f

    open fun setTabLoaded(value: Boolean) {
        tabLoaded = value
    }

    override fun notifyTabLoaded() {
        (view as View?)?.post(Runnable {
            if (isTabLoaded())
            ServiceLocator.Instance.require(Bus::class.java).post(InitialTabLoadedEvent())
        })
    }

    fun removeHostElevation() {
        val context = (view as View?)?.context
        if(context is ISearchFragmentHost){
            // The elevation is saved so restoreHostElevation can restore it. Restoring without a
            // prior removal sets the elevation to 0.
            savedElevation = context.getElevation()
            context.setElevation(0f)
        }
    }

    protected fun isTabLoaded() = tabLoaded

    fun restoreHostElevation() {
        val context = (view as View?)?.context
        if(context is ISearchFragmentHost){
            context.setElevation(savedElevation)
        }
    }
}
