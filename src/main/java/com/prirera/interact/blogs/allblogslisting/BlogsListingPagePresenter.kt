/*
 * Loads the three blog sections one after another: featured, then subscribed, then latest, each
 * request starting inside the previous one's continuation. Each step stores its section's
 * visibility in a shared field, builds an adapter from the fetched items and hands it to the view.
 * Only the last step hides the progress bar and sends all three visibilities at once, so the
 * view's empty-state decision sees the final values.
 */
package com.prirera.interact.blogs.allblogslisting

import android.app.Activity
import android.view.View
import bolts.Continuation
import bolts.Task
import com.prirera.interact.blogs.BlogPostItem
import com.prirera.interact.blogs.allblogslisting.models.FeaturedBlogs
import com.prirera.interact.blogs.allblogslisting.models.LatestBlogs
import com.prirera.interact.blogs.allblogslisting.models.SubscribedBlogs
import com.prirera.interact.home.adapter.CleanListWidgetAdapter
import com.prirera.interact.home.adapter.HorizontalWidgetAdapter
import com.prirera.interact.home.adapter.ListWithPreviewWidgetAdapter
import com.prirera.interact.mvp.BasePresenter

class BlogsListingPagePresenter(val activity: Activity) : BasePresenter<IBlogsListingPageView>(), IBlogsListingPagePresenter {

    companion object {}

    //Default visibilities are 'GONE' (8)
    private var featuredVisibility = View.GONE
    private var subscribedVisibility = View.GONE
    private var latestVisibility = View.GONE

    private fun loadLatestBlogs(): Task<Unit> {

        val latestBlogs = LatestBlogs()
        return latestBlogs.get("10").continueWith(Continuation {

            if (!it.isCancelled && !it.isFaulted) {

                val result = it.result

                if (result.items != null) {

                    latestVisibility = View.VISIBLE

                    val latestBlogsAdapter = CleanListWidgetAdapter(activity)

                    with(latestBlogsAdapter) {

                        setItems(BlogPostItem.toWidgetItems(result.items))

                        view?.setLatestBlogs(this)
                    }
                }

            } else {

                latestVisibility = View.GONE
            }

            // Runs whatever the outcome, so the spinner shown by loadFeaturedBlogs is cleared even
            // when every request fails.
            view?.setProgressBarVisibility(View.GONE)
            view?.setSectionVisibility(featuredVisibility, subscribedVisibility, latestVisibility)
        })
    }

    /**
     * The continuation returns the Task from loadLatestBlogs without unwrapping it, hence the
     * nested return type; loadFeaturedBlogs ignores it.
     */
    private fun loadSubscribedBlogs(): Task<Task<Unit>> {

        val subscribedBlogs = SubscribedBlogs()

        return subscribedBlogs.get("6").continueWith(Continuation {

            if (!it.isCancelled && !it.isFaulted) {

                val result = it.result

                // Unlike the featured and latest checks, an empty list here also leaves the
                // section hidden.
                if (!result.items.isNullOrEmpty()) {

                    subscribedVisibility = View.VISIBLE

                    val subscribedBlogsAdapter = ListWithPreviewWidgetAdapter(activity)

                    with(subscribedBlogsAdapter) {

                        setItems(BlogPostItem.toWidgetItems(result.items))

                        view?.setSubscribedBlogs(this)
                    }
                }

            } else {

                subscribedVisibility = View.GONE
            }
            loadLatestBlogs()
        })
    }

    /**
     * Entry point for the whole chain: it shows the spinner, and the featured result leads into
     * loadSubscribedBlogs, which leads into loadLatestBlogs.
     */
    override fun loadFeaturedBlogs() {

        view?.setProgressBarVisibility(View.VISIBLE)

        val featuredBlogs = FeaturedBlogs()

        featuredBlogs.get("4").continueWith(Continuation {

            if (!it.isCancelled && !it.isFaulted) {

                val result = it.result

                // A non-null but empty list still marks this section visible.
                if (result.items != null) {

                    featuredVisibility = View.VISIBLE

                    val featuredBlogsAdapter = HorizontalWidgetAdapter(activity)

                    with(featuredBlogsAdapter) {

                        setItems(BlogPostItem.toWidgetItems(result.items))
                        clearFooterCount()
                        view?.setFeaturedBlogs(this)
                    }
                }

            } else {

                featuredVisibility = View.GONE
            }
            // Called after both success and failure, so a failed featured request does not stop
            // the other sections from loading.
            this.loadSubscribedBlogs()
        })
    }
}
