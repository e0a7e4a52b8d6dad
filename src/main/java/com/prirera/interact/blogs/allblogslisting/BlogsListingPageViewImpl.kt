/*
 * A custom LinearLayout that inflates the blogs listing layout and fills its three sections from
 * adapters the presenter supplies. Each setter looks up a section container first, then the
 * recycler and title inside it, because the sections share the same inner widget ids. Titles take
 * the tenant text color when tenant info and colors are available, and setSectionVisibility
 * switches between the section list and the no-results panel.
 */
package com.prirera.interact.blogs.allblogslisting

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.adapters.layoutmanager.HomePageGridLayoutManager
import com.prirera.interact.home.adapter.CleanListWidgetAdapter
import com.prirera.interact.home.adapter.HorizontalWidgetAdapter
import com.prirera.interact.home.adapter.ListWithPreviewWidgetAdapter
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.views.CustomRecyclerView

class BlogsListingPageViewImpl

constructor(context: Context, attrs: AttributeSet? = null)
    : LinearLayout(context, attrs), IBlogsListingPageView {

    init {

        // Inflates with this view as the parent, so the layout's views become children and later
        // findViewById calls can reach them.
        LayoutInflater.from(context).inflate(R.layout.activity_blogs_listing_page, this)

        //Hide the more button in latest blogs widget
        findViewById<View>(R.id.latest_blogs_latest).findViewById<MaterialButton>(R.id.widget_more).visibility = View.GONE

        //Hide the more button in subscribed blogs widget
        findViewById<View>(R.id.subscribed_blogs_layout).findViewById<MaterialButton>(R.id.widget_more).visibility = View.GONE
    }

    // Featured posts scroll sideways in a horizontal LinearLayoutManager; unlike the other two
    // sections, its more button is left as inflated.
    override fun setFeaturedBlogs(adapter: HorizontalWidgetAdapter) {

        val recyclerViewLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // The widget_recyclerview id exists in every section, so the search starts from
        // featured_blogs_layout to get this section's list rather than the first match in the
        // tree.
        findViewById<View>(R.id.featured_blogs_layout).findViewById<CustomRecyclerView>(R.id.widget_recyclerview).layoutManager = recyclerViewLayoutManager
        findViewById<View>(R.id.featured_blogs_layout).findViewById<CustomRecyclerView>(R.id.widget_recyclerview).adapter = adapter
        findViewById<View>(R.id.featured_blogs_layout).findViewById<TextView>(R.id.widget_horizontal_content_title).text = context.getString(R.string.featured_blogs)

        // The title color is left unchanged when there is no tenant info or no tenant colors.
        ServiceLocator.Instance.require(ITenantInformationService::class.java).tenantInfo?.let {
            it.tenantColors?.let {
                val themeColor = it.textColor
                findViewById<View>(R.id.featured_blogs_layout).findViewById<TextView>(R.id.widget_horizontal_content_title).setTextColor(themeColor)
            }
        }
    }

    // Latest posts go into a HomePageGridLayoutManager rather than a linear list, and the title
    // view id differs per section type, here the clean-list one.
    override fun setLatestBlogs(adapter: CleanListWidgetAdapter) {

        val gridLayoutManager = HomePageGridLayoutManager(context,2)
        findViewById<View>(R.id.latest_blogs_latest).findViewById<CustomRecyclerView>(R.id.widget_recyclerview).layoutManager = gridLayoutManager
        findViewById<View>(R.id.latest_blogs_latest).findViewById<CustomRecyclerView>(R.id.widget_recyclerview).adapter = adapter
        findViewById<View>(R.id.latest_blogs_latest).findViewById<TextView>(R.id.widget_clean_list_content_title).text = context.getString(R.string.latest_blogs)

        ServiceLocator.Instance.require(ITenantInformationService::class.java).tenantInfo?.let {
            it.tenantColors?.let {
                val themeColor = it.textColor
                findViewById<View>(R.id.latest_blogs_latest).findViewById<TextView>(R.id.widget_clean_list_content_title).setTextColor(themeColor)
            }
        }
    }

    override fun setSubscribedBlogs(adapter: ListWithPreviewWidgetAdapter) {

        // A LinearLayoutManager built with only a context lays its items out vertically.
        val recyclerViewLayoutManager = LinearLayoutManager(context)
        findViewById<View>(R.id.subscribed_blogs_layout).findViewById<CustomRecyclerView>(R.id.widget_recyclerview).layoutManager = recyclerViewLayoutManager
        findViewById<View>(R.id.subscribed_blogs_layout).findViewById<CustomRecyclerView>(R.id.widget_recyclerview).adapter = adapter
        findViewById<View>(R.id.subscribed_blogs_layout).findViewById<TextView>(R.id.widget_vertical_list_with_preview_title).text = context.getString(R.string.subscribed_blogs)

        ServiceLocator.Instance.require(ITenantInformationService::class.java).tenantInfo?.let {
            it.tenantColors?.let {
                val themeColor = it.textColor
                findViewById<View>(R.id.subscribed_blogs_layout).findViewById<TextView>(R.id.widget_vertical_list_with_preview_title).setTextColor(themeColor)
            }
        }
    }

    // Takes a View visibility constant such as View.VISIBLE or View.GONE and applies it to the
    // spinner container.
    override fun setProgressBarVisibility(visible: Int) {

        findViewById<ViewGroup>(R.id.spinnerLayout).visibility = visible
    }

    override fun setSectionVisibility(featuredVisibility: Int, subscribedVisibility: Int, latestVisibility: Int) {

        // Only an exact GONE for all three counts as empty; INVISIBLE would take the else branch.
        // In the empty case the individual sections are not touched.
        if (featuredVisibility == View.GONE && subscribedVisibility == View.GONE && latestVisibility == View.GONE) {

            findViewById<LinearLayout>(R.id.all_blogs_layout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.no_results).visibility = View.VISIBLE
        } else {

            // For example, (VISIBLE, GONE, VISIBLE) shows featured and latest, hides subscribed
            // and makes the outer container visible; no_results is not changed on this path.
            findViewById<View>(R.id.featured_blogs_layout).visibility = featuredVisibility
            findViewById<View>(R.id.subscribed_blogs_layout).visibility = subscribedVisibility
            findViewById<View>(R.id.latest_blogs_latest).visibility = latestVisibility

            findViewById<LinearLayout>(R.id.all_blogs_layout).visibility = View.VISIBLE
        }
    }
}
