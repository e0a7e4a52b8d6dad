/*
 * Shows the all-blogs listing under a toolbar that carries the stored app logo. onCreate sets the
 * layout, title and action bar. It then builds the listing view, attaches its presenter and starts
 * loading featured blogs before the logo is loaded.
 */
package com.prirera.interact.activities

import android.os.Bundle

import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.blogs.allblogslisting.BlogsListingPagePresenter
import com.prirera.interact.blogs.allblogslisting.BlogsListingPageViewImpl
import com.prirera.interact.helpers.ImageHelper
import com.prirera.interact.interfaces.ISharedPreferencesService

import kotlinx.android.synthetic.main.activity_empty_with_toolbar.*

class BlogsListingPageActivity: BaseMVPActivity() {
    private lateinit var blogsListingPageViewImpl: BlogsListingPageViewImpl
    private lateinit var blogsListingPagePresenter: BlogsListingPagePresenter

    // Resolved when the activity object is constructed, before onCreate runs.
    private val preferences: ISharedPreferencesService = ServiceLocator.Instance.require(ISharedPreferencesService::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_empty_with_toolbar)
        setupToolbarTitle(toolbar, R.string.all_blogs)
        setSupportActionBar(toolbar)
        setupView()

        // Unlike the post screen, this load runs without checking whether app_logo is present;
        // ImageHelper receives whatever get returns.
        ImageHelper.loadIntoView(
                toolbar_logo,
                preferences.get("app_logo")
        )
    }

    private fun setupView() {
        blogsListingPageViewImpl = BlogsListingPageViewImpl(this)
        root_container.addView(blogsListingPageViewImpl)

        blogsListingPagePresenter = BlogsListingPagePresenter(this)
        blogsListingPagePresenter.attachView(blogsListingPageViewImpl)
        // The featured-blogs load starts only after the view has been added to root_container and
        // attached to the presenter.
        blogsListingPagePresenter.loadFeaturedBlogs()
    }
}
