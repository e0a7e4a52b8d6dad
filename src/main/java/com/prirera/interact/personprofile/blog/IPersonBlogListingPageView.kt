/*
 * Contract the blog listing presenter uses to drive its view.
 */
package com.prirera.interact.personprofile.blog

import com.prirera.interact.home.adapter.ListWidgetAdapter
import com.prirera.interact.mvp.MvpView

interface IPersonBlogListingPageView : MvpView {
    fun setProgressBarVisibility(visible: Int)
    /**
     * visibility takes View constants; GONE means no posts to show.
     */
    fun showNoResultsMessage(visibility: Int, personName: String)
    fun setPersonalBlogs(adapter: ListWidgetAdapter)
    fun setViewAllBlogs(personId: Int)
    fun hideViewAllButton()
}
