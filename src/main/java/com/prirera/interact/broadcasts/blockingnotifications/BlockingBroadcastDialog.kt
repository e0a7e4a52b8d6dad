/*
 * Shows the first blocking broadcast in a modal dialog that back presses and outside touches
 * cannot close. The constructor builds the view and presenter and starts loading. While the dialog
 * is attached to a window it listens on the bus, and it closes itself when an update no longer
 * holds the broadcast it shows.
 */
package com.prirera.interact.broadcasts.blockingnotifications

import android.app.Activity
import android.app.Dialog
import android.view.Window
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.broadcasts.events.BlockingBroadcastsChangedEvent
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe

/**
 * Dialog used to render a blocking broadcast
 */
class BlockingBroadcastDialog(activity: Activity) : Dialog(activity, R.style.BroadcastDialog) {

    private val view: BlockingBroadcastsViewImpl
    private val presenter: BlockingBroadcastsPresenter

    /**
     * The window feature is requested before setContentView, as Dialog requires. The view is
     * attached to the presenter before displayBroadcasts so that a loaded result has somewhere to
     * go.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        view = BlockingBroadcastsViewImpl(activity, null)
        setContentView(view)
        presenter = BlockingBroadcastsPresenter(activity)
        presenter.attachView(view)
        presenter.displayBroadcasts()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ServiceLocator.Instance.require(Bus::class.java).register(this)
    }

    /**
     * If selectedNotification is still null, no String id equals null, so the count is 0 and the
     * dialog dismisses. For example, with selected id "7" and event ids "3" and "7", the count is
     * 1 and the dialog stays open.
     */
    @Subscribe
    fun onBroadcastUpdate(ev: BlockingBroadcastsChangedEvent) {
        // close this dialog if the current notification is no longer in the list
        if (ev.notifications.count { it.id == presenter.selectedNotification?.id } == 0) {
            dismiss()
        }
    }

    /**
     * This pairs with the register in onAttachedToWindow, so the bus never holds a detached
     * dialog.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        ServiceLocator.Instance.require(Bus::class.java).unregister(this)
    }
}
