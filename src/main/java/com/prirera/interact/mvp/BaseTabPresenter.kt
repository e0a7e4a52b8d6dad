package com.prirera.interact.mvp

import android.view.View

import com.prirera.interact.ServiceLocator
import com.prirera.interact.events.InitialTabLoadedEvent
import com.prirera.interact.search.ISearchFragmentHost
import com.squareup.otto.Bus

abstract class BaseTabPresenter<V : MvpView> : BasePresenter<V>(), IBaseTabPresenter {

    private var tabLoaded = false
    private var savedAlpha = 0f

    open fun setTabLoaded(value: Boolean) {
        tabLoaded = value
    }

    /**
     * Assumes the attached view is an Android View; the cast throws otherwise. tabLoaded is read
     * when the runnable runs, not when it is posted. If there is no view, nothing is posted and no
     * event is sent.
     */
    override fun notifyTabLoaded() {
        (view as View?)?.post(Runnable {
            if (isTabLoaded())
            ServiceLocator.Instance.require(Bus::class.java).post(InitialTabLoadedEvent())
        })
    }

    fun hideSearchFragment() {
        val context = (view as View?)?.context
        if(context is ISearchFragmentHost){
            // The elevation is saved so showSearchFragment can restore it. Calling show without a
            // prior hide sets the elevation to 0.
            savedAlpha = context.getElevation()
            context.setElevation(0f)
        }
    }

    protected fun isTabLoaded() = tabLoaded

    fun showSearchFragment() {
        val context = (view as View?)?.context
        if(context is ISearchFragmentHost){
            context.setElevation(savedAlpha)
        }
    }
}
