/*
 * The view contract the presenter drives: one setter per blog section that takes its adapter, a
 * spinner toggle, and a final call with all three section visibilities as View constants.
 */
package com.prirera.interact.blogs.allblogslisting

import com.prirera.interact.home.adapter.CleanListWidgetAdapter
import com.prirera.interact.home.adapter.HorizontalWidgetAdapter
import com.prirera.interact.home.adapter.ListWithPreviewWidgetAdapter
import com.prirera.interact.mvp.MvpView

interface IBlogsListingPageView : MvpView {
    fun setFeaturedBlogs(adapter: HorizontalWidgetAdapter)
    fun setLatestBlogs(adapter: CleanListWidgetAdapter)
    fun setSubscribedBlogs(adapter: ListWithPreviewWidgetAdapter)
    fun setProgressBarVisibility(visible: Int)
    fun setSectionVisibility(featuredVisibility: Int, subscribedVisibility: Int, latestVisibility: Int)
}
