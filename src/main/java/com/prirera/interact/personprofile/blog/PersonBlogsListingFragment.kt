/*
 * Hosts the blog listing preview on a person's profile. onViewCreated builds a
 * PersonBlogListingPagePresenter with allBlogs false and registers the fragment on the Otto Bus.
 * createValue reads the person id from the hosting activity's intent and adds a new
 * PersonBlogListingPageViewImpl to root_container. It then attaches that view to the presenter and
 * starts loading. Destroying the view unregisters from the Bus and empties the view cache.
 */
package com.prirera.interact.personprofile.blog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.activities.PersonProfileActivity
import com.prirera.interact.fragments.BaseFragment
import com.squareup.otto.Bus

class PersonBlogsListingFragment : BaseFragment<PersonBlogListingPageViewImpl>() {

    private lateinit var presenter : PersonBlogListingPagePresenter

    override fun getSearchQuery(): String {
        return "Contact Details"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_empty_root, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ServiceLocator.Instance.require(Bus::class.java).unregister(this)
        // The cache holds views of the old hierarchy; clearing it makes a recreated view resolve
        // fresh ones.
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // context!! throws if the fragment is detached, and the cast needs an Activity context.
        presenter = PersonBlogListingPagePresenter(context!! as Activity, false)

        ServiceLocator.Instance.require(Bus::class.java)
                .register(this)
    }

    /**
     * Uses the lateinit presenter, so it must run after onViewCreated or Kotlin throws
     * UninitializedPropertyAccessException.
     */
    override fun createValue(reset: Boolean): PersonBlogListingPageViewImpl {

        val intent = (context as Activity).intent

        // Falls back to 0 when the intent has no person id, and 0 is then loaded.
        val personId = intent.getIntExtra(PersonProfileActivity.PERSON_ID_KEY, 0)

        val view = PersonBlogListingPageViewImpl(context!!)


        (findCachedView(R.id.root_container) as LinearLayout).addView(view)
        presenter.attachView(view)
        presenter.loadPersonBlogs(personId)
        return view
    }

    private var viewCache: HashMap<Int, View?>? = null

    fun findCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }

        var view = viewCache!!.get(resId)
        if (view == null) {
            // Before the fragment view exists it returns null and caches nothing.
            val rootView = this.view ?: return null
            view = rootView.findViewById(resId)
            viewCache!!.put(resId, view)
        }

        return view
    }

    fun clearViewCache() {
        viewCache?.clear()
    }
}
