/*
 * Declares the single notifyTabLoaded call that tab presenters implement.
 */
package com.prirera.interact.mvp

interface IBaseTabPresenter {
    fun notifyTabLoaded()
}
