package com.prirera.interact.blogs.allblogslisting

interface IBlogsListingPagePresenter {
    /**
     * Starts the load chain: featured, then subscribed, then latest blogs.
     */
    fun loadFeaturedBlogs()
}
