package com.prirera.interact.personprofile.blog

interface IPersonBlogListingPagePresenter {
    /**
     * Fetches the person's profile, then lists their blog posts.
     */
    fun loadPersonBlogs(personId: Int)
}
