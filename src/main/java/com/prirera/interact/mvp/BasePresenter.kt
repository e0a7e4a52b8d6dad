/*
 * Holds the attached view weakly; view returns null after it is collected or before attachView.
 */
package com.prirera.interact.mvp

import java.lang.ref.WeakReference

abstract class BasePresenter<V : MvpView> : Presenter<V> {

    private var viewRef: WeakReference<V>? = null

    override fun attachView(view: V) {
        viewRef = WeakReference(view)
    }

    val view: V?
        get() = viewRef?.get()
}
