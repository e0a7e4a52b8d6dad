/*
 * Implements the blog listing view as a LinearLayout that inflates its own layout. The presenter
 * uses it to toggle the spinner, the blogs section and the no-results message, to fill the list,
 * and to set up or hide the view-all button. Child views are found once through findCachedView and
 * kept in a map. Tenant colors tint the button and the list title when the tenant provides them.
 */
package com.prirera.interact.personprofile.blog

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.button.MaterialButton
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.helpers.EventHandler
import com.prirera.interact.home.adapter.ListWidgetAdapter
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.views.CustomRecyclerView

class PersonBlogListingPageViewImpl(
        context: Context, attr: AttributeSet? = null) : LinearLayout(context, attr), IPersonBlogListingPageView {

    /**
     * Read once at construction; null when there is no tenant info or no accent color.
     */
    private val buttonColor: Int? = ServiceLocator.Instance.require(ITenantInformationService::class.java).getTenantInfo()?.tenantColors?.accentColor

    init {
        // Attaches to this view so the layout's children can be found with findViewById.
        LayoutInflater.from(context).inflate(R.layout.activity_person_blogs_listing_page, this)
    }

    private fun Int.dpToPx(): Int {
        val metrics = Resources.getSystem().displayMetrics
        // Uses the system display density and truncates, so 16.dpToPx() at density 1.75 gives 28
        // px.
        return (this * metrics.density).toInt()
    }

    override fun showNoResultsMessage(visibility: Int, personName: String) {
        // GONE hides the list section and shows no_results with the person's name in the body,
        // which is empty when the profile fetch failed.
        if (visibility == View.GONE) {
            findCachedView(R.id.personal_blogs_layout)!!.visibility = View.GONE
            (findCachedView(R.id.no_results) as LinearLayout).visibility = View.VISIBLE
            (findCachedView(R.id.no_results_body) as TextView).text = context.resources
                    .getString(R.string.no_personal_blogs_listing_results_body, personName)
        } else {
            // Only shows the list section; no_results keeps whatever visibility it already had.
            findCachedView(R.id.personal_blogs_layout)!!.visibility = View.VISIBLE
        }
    }

    override fun hideViewAllButton() {
        findCachedView(R.id.personal_blogs_layout)!!.findViewById<MaterialButton>(R.id.widget_more).visibility = View.GONE
    }

    override fun setPersonalBlogs(adapter: ListWidgetAdapter) {
        // Each step looks the section up through the cache, so repeated calls cost one
        // findViewById per id.
        findCachedView(R.id.personal_blogs_layout)!!.findViewById<CustomRecyclerView>(R.id.widget_recyclerview).layoutManager = LinearLayoutManager(context)
        findCachedView(R.id.personal_blogs_layout)!!.findViewById<CustomRecyclerView>(R.id.widget_recyclerview).adapter = adapter
        findCachedView(R.id.personal_blogs_layout)!!.findViewById<TextView>(R.id.widget_vertical_list_title).visibility = View.GONE

        // The title is hidden above but is still recolored when the tenant has a text color.
        ServiceLocator.Instance.require(ITenantInformationService::class.java).getTenantInfo()?.tenantColors?.textColor?.let { color ->
            findCachedView(R.id.personal_blogs_layout)!!.findViewById<TextView>(R.id.widget_vertical_list_title).setTextColor(color)
        }
    }

    override fun setProgressBarVisibility(visible: Int) {
        (findCachedView(R.id.spinnerLayout) as ConstraintLayout).visibility = visible
    }

    /**
     * Sets the text, margins, colors and click listener of the "view all" button.
     */
    override fun setViewAllBlogs(personId: Int) {
        findCachedView(R.id.personal_blogs_layout)!!.findViewById<MaterialButton>(R.id.widget_more).text = context.getString(R.string.view_all_blogs)

        findCachedView(R.id.personal_blogs_layout)!!.findViewById<MaterialButton>(R.id.widget_more).setOnClickListener {
            EventHandler.openPersonBlogs(personId, context)
        }

        // Full width, wrapped height, with a 16 dp margin on every side.
        val buttonLayoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val margin = 16.dpToPx()
        buttonLayoutParams.setMargins(margin, margin, margin, margin)

        findCachedView(R.id.personal_blogs_layout)!!.findViewById<MaterialButton>(R.id.widget_more).layoutParams = buttonLayoutParams

        buttonColor?.let { color ->
            findCachedView(R.id.personal_blogs_layout)!!.findViewById<MaterialButton>(R.id.widget_more)
                    ?.setTextColor(color)
        }
        // Runs even when buttonColor is null, in which case null is passed as the stroke color.
        findCachedView(R.id.personal_blogs_layout)!!.findViewById<MaterialButton>(R.id.widget_more)
                ?.setStrokeColor(buttonColor?.let { ColorStateList.valueOf(it) })
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Lazily creates the map; a lookup that returns null is stored as null and retried on the next
     * call because of the null check.
     */
    fun findCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        var view = viewCache!!.get(resId)
        if (view == null) {
            view = findViewById(resId)
            viewCache!!.put(resId, view)
        }
        return view
    }
}
