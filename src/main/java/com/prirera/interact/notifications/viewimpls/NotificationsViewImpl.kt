/*
 * A LinearLayout that inflates the notifications screen and acts as the NotificationsView for
 * NotificationsPresenter. It covers the recycler list with endless scrolling, pull-to-refresh, the
 * empty state and a clear-all button tinted with the tenant accent colour. The presenter must be
 * set before showNotifications, which creates the adapter that the other list calls rely on. While
 * attached to a window it listens on the Otto bus so banner changes redraw the list.
 */
package com.prirera.interact.notifications.viewimpls

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.LinearLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.broadcasts.events.BannerBroadcastsChangedEvent
import com.prirera.interact.helpers.EndlessRecyclerViewScrollListener
import com.prirera.interact.helpers.KeyboardHelper
import com.prirera.interact.helpers.PagingManager
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.notifications.NotificationsAdapter
import com.prirera.interact.notifications.model.NotificationCellState
import com.prirera.interact.notifications.model.NotificationItem
import com.prirera.interact.notifications.presenter.NotificationsPresenter
import com.prirera.interact.notifications.views.NotificationsView
import com.prirera.interact.views.CustomRecyclerView
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.fragment_notification.view.*

class NotificationsViewImpl(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs), NotificationsView {

    private lateinit var adapter: NotificationsAdapter
    private lateinit var presenter: NotificationsPresenter

    // Any drag hides the keyboard, and the event is still passed on so scrolling keeps working.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_MOVE) {
            KeyboardHelper.hideKeyboard(rootView)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun refresh() {
        adapter.notifyDataSetChanged()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration is paired with onDetachedFromWindow, so bus events only reach this view
        // while it is attached.
        ServiceLocator.Instance.require(Bus::class.java).register(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ServiceLocator.Instance.require(Bus::class.java).unregister(this)
    }

    @Subscribe
    fun onBannersChanged(ev: BannerBroadcastsChangedEvent) {
        // The list is redrawn only when it has more than one row, and the redraw is posted to run
        // on a later pass of the UI loop rather than inside the event call.
        if (notification_recycler_view.adapter != null  && notification_recycler_view.adapter!!.itemCount > 1) {
            notification_recycler_view.post {
                notification_recycler_view.adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun refreshItem(position: Int) {
        adapter.notifyItemChanged(position)
    }

    override fun setPagingManager(pagingManger: PagingManager<NotificationItem>) {
        notification_recycler_view.setPagingManager(pagingManger)
    }

    override fun setIsRefreshing(isRefreshing: Boolean) {
        swipeRefresh.isRefreshing = isRefreshing
    }

    // Adapter positions can differ from positions in the notification list, so the adapter does
    // the mapping.
    override fun toDataPosition(adapterPosition: Int): Int {
        return adapter.toDataPosition(adapterPosition)
    }

    // Call this before refresh, refreshItem, toDataPosition or setAdapterOnItemClickListener, which
    // all use the lateinit adapter. setPresenter must already have run, because setupRecycler
    // reads the presenter's page size.
    override fun showNotifications(notificationList: ArrayList<NotificationCellState>, context: Context) {
        adapter = NotificationsAdapter(notificationList, context)
        setupRecycler(adapter)
        swipeRefresh.setOnRefreshListener {
            presenter.refreshPaging()
        }
    }

    override fun setAdapterOnItemClickListener(notificationsAdapterClickListener: NotificationsAdapter.ClickListener){
        adapter.setClickListener(notificationsAdapterClickListener)
    }

    override fun setEmptyStateVisible(visible: Boolean) {
        // The empty message and the list are never visible together, and the clear-all button is
        // hidden along with the list.
        notificationNoResults.visibility = if (visible) VISIBLE else GONE
        notification_recycler_view.visibility = if (visible) GONE else VISIBLE
        if (visible) {
            clearAllNotificationsFAB.hide()
        }else{
            clearAllNotificationsFAB.show()
        }
        // Without tenant info or tenant colours the tint stays null, which clears any tint set
        // before.
        var colorStateList: ColorStateList? = null
        ServiceLocator.Instance.require(ITenantInformationService::class.java).getTenantInfo()?.tenantColors?.let { tenantColors ->
            colorStateList = ColorStateList.valueOf(tenantColors.accentColor)
        }?: run{
            colorStateList = null
        }
        clearAllNotificationsFAB.setBackgroundTintList(colorStateList)
    }

    fun scrollToTop() {
        notification_recycler_view.smoothScrollToPosition(0)
    }

    fun setPresenter(presenter: NotificationsPresenter) {
        this.presenter = presenter
    }

    private fun setupRecycler(adapter: NotificationsAdapter) {
        val layoutManager = LinearLayoutManager(
            context
        )
        val recyclerView: CustomRecyclerView = notification_recycler_view
        recyclerView.layoutManager = layoutManager
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter

        // Passes half the presenter's page size, 25 for the page size of 50.
        recyclerView.addOnScrollListener(EndlessRecyclerViewScrollListener(layoutManager, presenter.getPageSize() / 2))
    }

    // The clear-all click reads the lateinit presenter, so a tap before setPresenter throws
    // UninitializedPropertyAccessException.
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.fragment_notification, this)
        clearAllNotificationsFAB?.run {
            setOnClickListener {
                presenter.clearAll()
            }
        }
    }
}
