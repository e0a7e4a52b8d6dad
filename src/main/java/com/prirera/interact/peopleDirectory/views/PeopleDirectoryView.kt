package com.prirera.interact.peopleDirectory.views

import com.prirera.interact.helpers.PagingManager
import com.prirera.interact.models.Person
import com.prirera.interact.mvp.MvpView

interface PeopleDirectoryView : MvpView {
    /**
     * Sets up the list and binds paging; the presenter must be set first.
     */
    fun start()

    fun setIsRefreshing(refreshing: Boolean)

    fun setPagingManager(pagingManger: PagingManager<Person>)

    /**
     * Shows the no-results view in place of the list when show is true.
     */
    fun showNoResults(show: Boolean)
}
