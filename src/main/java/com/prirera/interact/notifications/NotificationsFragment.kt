/*
 * Shows the notifications list in a fragment whose layout is an empty container, building the list
 * view and its presenter lazily. The presenter is made in onViewCreated; createValue, called by
 * the base class, later adds the view to root_container, wires it to the presenter both ways and
 * asks for notifications. Between onStart and onStop the fragment is registered on the Otto bus,
 * so push events refresh paging and the initial-tab event triggers ensureLoaded.
 */
package com.prirera.interact.notifications

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.events.InitialTabLoadedEvent
import com.prirera.interact.events.PushReceivedEvent
import com.prirera.interact.fragments.BaseFragment
import com.prirera.interact.notifications.presenter.NotificationsPresenter
import com.prirera.interact.notifications.viewimpls.NotificationsViewImpl
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

class NotificationsFragment : BaseFragment<NotificationsViewImpl>() {

    override fun onReload() {
        // The view is only built in createValue, so a reload before that would throw on the
        // uninitialized lateinit.
        if (this::notificationsViewImpl.isInitialized) {
            notificationsViewImpl.scrollToTop()
        }
    }

    // region Lifecycle
    private lateinit var presenter: NotificationsPresenter
    /**
     * Keeps register and unregister paired so neither runs twice.
     */
    private var busRegistered = false

    override fun onStop() {
        super.onStop()
        if (busRegistered) {
            ServiceLocator.Instance.require(Bus::class.java).unregister(this)
            busRegistered = false
        }
    }

    override fun onStart() {
        super.onStart()
        if (!busRegistered) {
            ServiceLocator.Instance.require(Bus::class.java).register(this)
            busRegistered = true
        }
    }

    @Subscribe
    fun onInitialTabLoaded(event: InitialTabLoadedEvent) {
        ensureLoaded()
    }

    @Subscribe
    fun onPushReceived(pushEvent: PushReceivedEvent) {
        // Relies on presenter, set in onViewCreated, which runs before onStart registers this
        // handler.
        presenter.refreshPaging()
    }

    // endregion

    private lateinit var notificationsViewImpl: NotificationsViewImpl

    override fun createValue(isTabLoaded: Boolean): NotificationsViewImpl {
        notificationsViewImpl = NotificationsViewImpl(context!!, null)
        val rootContainer = requireView().findViewById<LinearLayout>(R.id.root_container)
        rootContainer.addView(notificationsViewImpl)
        presenter.setTabLoaded(isTabLoaded)
        presenter.attachView(notificationsViewImpl)
        notificationsViewImpl.setPresenter(presenter)
        // Called last so the view and presenter are linked before any data is shown.
        presenter.showNotifications()
        return notificationsViewImpl
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_empty_root, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter = NotificationsPresenter(context!!)
    }

    override fun getSearchQuery(): String? {
        return "Notifications"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
