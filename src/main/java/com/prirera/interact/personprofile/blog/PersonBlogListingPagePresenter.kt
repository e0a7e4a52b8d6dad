/*
 * Drives the person blog listing view: it shows the spinner, fetches the person's profile for
 * their name, then requests their blog posts and hands them to the view in a ListWidgetAdapter.
 * With allBlogs true it asks for 20 posts, sets the activity's toolbar title and hides the
 * view-all button; with false it asks for 5 and sets up that button. The visibility field carries
 * the outcome of the listing callback into showNoResultsMessage.
 */
package com.prirera.interact.personprofile.blog

import android.app.Activity
import android.view.View
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.PersonProfileAllBlogsListingActivity
import com.prirera.interact.blogs.BlogPostItem
import com.prirera.interact.home.adapter.ListWidgetAdapter
import com.prirera.interact.interfaces.IPersonService
import com.prirera.interact.mvp.BasePresenter

class PersonBlogListingPagePresenter(val activity: Activity, private val allBlogs: Boolean) :
        BasePresenter<IPersonBlogListingPageView>(), IPersonBlogListingPagePresenter {

    private val personService: IPersonService = ServiceLocator.Instance.require(IPersonService::class.java)
    private var pageSize: String = "0"
    /**
     * Starts as GONE, so a result with no items keeps the no-results state unless an earlier call
     * set VISIBLE.
     */
    private var visibility: Int = View.GONE

    override fun loadPersonBlogs(personId: Int) {
        view?.setProgressBarVisibility(View.VISIBLE)
        personService.fetchPersonProfile(personId).continueWith {
            var personName: String? = null

            // A failed or cancelled fetch leaves personName null; the listings still load.
            if (!it.isFaulted && !it.isCancelled) {
                run {
                    val personProfile = it.result
                    personName = personProfile.fullName

                    if (allBlogs) {
                        run {
                            (activity as PersonProfileAllBlogsListingActivity).setToolbarTitle(personName ?: "")
                        }
                    }
                }
            }

            // Runs even when the profile fetch failed, passing "" as the name.
            loadListings(personId, personName ?: "")
        }
    }

    private fun loadListings(personId: Int, personName: String) {
        if (allBlogs) {
            pageSize = "20"
            view?.hideViewAllButton()
        } else {
            pageSize = "5"
            view?.setViewAllBlogs(personId)
        }

        val getPersonBlogListings = GetPersonBlogListings()
        // Arguments follow the order getCall reads: person id first, then page size.
        getPersonBlogListings.get(personId.toString(), pageSize).continueWith {

            if (!it.isCancelled && !it.isFaulted) {
                val personalBlogList = it.result
                // Null or empty items leave visibility untouched, so on a first load with zero
                // posts it stays GONE and the no-results message appears.
                if (personalBlogList.items != null && (!personalBlogList.items!!.isEmpty())) {
                    visibility = View.VISIBLE

                    val widgetAdapter = ListWidgetAdapter(activity)
                    val personalBlogs = BlogPostItem.toWidgetItems(personalBlogList.items)
                    widgetAdapter.setItems(personalBlogs)
                    view?.setPersonalBlogs(widgetAdapter)
                }
            } else {
                visibility = View.GONE
            }

            view?.setProgressBarVisibility(View.GONE)
            // Runs after both success and failure so the spinner is always hidden once the request
            // ends.
            view?.showNoResultsMessage(visibility, personName)
        }
    }
}
