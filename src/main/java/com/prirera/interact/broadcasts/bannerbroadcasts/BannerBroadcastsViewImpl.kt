/*
 * Shows the current banner broadcasts in a recycler view and collapses to zero height when there
 * are none. On attach it hides itself, asks the broadcasts service for broadcasts and registers on
 * the event bus. Both the fetch result and later BannerBroadcastsChangedEvent posts go through
 * updateBannerBroadcasts. The bannerBroadcasts list is shared by reference with the adapter, so
 * click positions index the same list the adapter renders. Detaching unregisters from the bus.
 */
package com.prirera.interact.broadcasts.bannerbroadcasts

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager

import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.broadcasts.IBroadcastsService
import com.prirera.interact.broadcasts.blockingnotifications.model.BannerNotifications
import com.prirera.interact.broadcasts.events.BannerBroadcastsChangedEvent
import com.prirera.interact.extensions.hasSameContents
import com.prirera.interact.helpers.ViewHelper
import com.prirera.interact.views.CustomRecyclerView
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

class BannerBroadcastsViewImpl(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), BannerBroadcastsView {

    /**
     * Changed in place rather than reassigned, because each adapter holds this same instance.
     */
    private val bannerBroadcasts = ArrayList<BannerNotifications>()
    private var adapter: BannerBroadcastsAdapter

    fun getBannerBroadcastList(): ArrayList<BannerNotifications> {
        return this.bannerBroadcasts
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_banner_broadcasts, this)

        adapter = BannerBroadcastsAdapter(bannerBroadcasts)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Starts collapsed until the fetch or an event reports non-empty banners.
        setBannerVisibility(false)
        val fetchTask = ServiceLocator.Instance.require(IBroadcastsService::class.java).getBroadcasts(false)
        // The fetched banner notifications are applied only after the task completes.
        fetchTask.continueWith { _ ->
            updateBannerBroadcasts(fetchTask.result.bannerNotifications)
        }
        ServiceLocator.Instance.require(Bus::class.java).register(this)

        // Called here so the grid padding matches the configuration at attach time, not only after
        // a later change.
        onConfigurationChanged(context.resources.configuration)
    }

    @Subscribe fun onBroadcastUpdate(ev: BannerBroadcastsChangedEvent) {
        updateBannerBroadcasts(ev.notifications)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        ViewHelper.applyGridPadding(resources, this.findViewById<CustomRecyclerView>(R.id.top_broadcasts_recycler_view), newConfig)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        ServiceLocator.Instance.require(Bus::class.java).unregister(this)
    }

    fun setBannerVisibility(visible: Boolean) {
        if (visible) {
            // Hiding sets height 0 as well as INVISIBLE, because INVISIBLE alone still keeps the
            // list's space.
            layoutParams.height = LayoutParams.WRAP_CONTENT
            this.findViewById<CustomRecyclerView>(R.id.top_broadcasts_recycler_view).visibility = View.VISIBLE
        }
        else {
            layoutParams.height = 0
            this.findViewById<CustomRecyclerView>(R.id.top_broadcasts_recycler_view).visibility = View.INVISIBLE
        }
    }

    private fun setupAdapterClicks() {
        val broadcastsService = ServiceLocator.Instance.require(IBroadcastsService::class.java)
        adapter.setClickListener(object : BannerBroadcastsAdapter.ClickListener() {
            override fun onReadMoreClick(position: Int, view: View?, urlString: String) {
                broadcastsService.showAcknowledge(bannerBroadcasts.get(position).broadcastId, true)
            }

            override fun onDismissClick(position: Int, view: View?) {
                broadcastsService.markBannerRead(bannerBroadcasts.get(position).broadcastId)
            }
        })
    }

    private fun setupRecyclerView(manager: LinearLayoutManager) {
        findViewById<CustomRecyclerView>(R.id.top_broadcasts_recycler_view)?.visibility = View.INVISIBLE
        findViewById<CustomRecyclerView>(R.id.top_broadcasts_recycler_view)?.layoutManager = manager
        findViewById<CustomRecyclerView>(R.id.top_broadcasts_recycler_view)?.itemAnimator = DefaultItemAnimator()
        findViewById<CustomRecyclerView>(R.id.top_broadcasts_recycler_view)?.adapter = adapter
        findViewById<CustomRecyclerView>(R.id.top_broadcasts_recycler_view).isNestedScrollingEnabled = false
    }

    override fun updateBannerBroadcasts(bannerNotifications: List<BannerNotifications>) {
        // Both lists are sorted by id before comparing, so the same banners in a different order
        // count as unchanged and cause no rebuild.
        val thisNotifications = bannerNotifications.sortedBy { it.id }
        val existingNotifications = bannerBroadcasts.sortedBy { it.id }
        if (!thisNotifications.hasSameContents(existingNotifications)) {
            this.bannerBroadcasts.clear()
            // Items are stored in the order received; the sorted copies are used only for the
            // comparison.
            this.bannerBroadcasts.addAll(bannerNotifications)
            // A fresh adapter is built on each change, so it must be attached to the recycler view
            // again and given the click listener again.
            adapter = BannerBroadcastsAdapter(bannerBroadcasts)

            setupRecyclerView(LinearLayoutManager(context))
            setupAdapterClicks()
        }

        // Runs on every update, after setupRecyclerView has made the list INVISIBLE, so this call
        // is what makes a non-empty list visible again.
        setBannerVisibility(bannerNotifications.isNotEmpty())
    }
}
