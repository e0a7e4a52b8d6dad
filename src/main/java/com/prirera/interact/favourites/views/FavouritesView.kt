package com.prirera.interact.favourites.views

import com.prirera.interact.mvp.MvpView

interface FavouritesView : MvpView {
    /**
     * Sets up the list and starts paging through the presenter.
     */
    fun initialize()
}
