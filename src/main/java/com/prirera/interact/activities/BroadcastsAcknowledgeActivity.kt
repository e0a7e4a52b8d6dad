/*
 * Shows one broadcast, either a banner or a blocking one, as HTML in a WebView and lets the user
 * acknowledge or dismiss it. onCreate reads the broadcast's flags from intent extras, loads the
 * page through BroadcastPage and registers with the Otto bus. Button taps only call
 * broadcastsService and show loading. The screen closes when a later bus event no longer lists
 * this broadcast id. updateControls and showLoading share the isBanner, requiresAck and
 * allowDismiss flags to decide which controls are visible and enabled.
 */
package com.prirera.interact.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.api.ICallback
import com.prirera.interact.broadcasts.IBroadcastsService
import com.prirera.interact.broadcasts.blockingnotifications.model.BroadcastPage
import com.prirera.interact.broadcasts.events.BannerBroadcastsChangedEvent
import com.prirera.interact.broadcasts.events.BlockingBroadcastsChangedEvent
import com.prirera.interact.helpers.CustomWebViewClient
import com.prirera.interact.helpers.DeviceHelper
import com.prirera.interact.interfaces.ITenantInformationService
import com.squareup.otto.Bus
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.activity_broadcast_acknowledge.*

class BroadcastsAcknowledgeActivity : BaseActivity() {

    private val broadcastsService =
        ServiceLocator.Instance.require(IBroadcastsService::class.java)
    // Read once when the activity is constructed and may be null, in which case every tenant tint
    // below is skipped.
    private val tenantColor = ServiceLocator.Instance
        .require(ITenantInformationService::class.java).tenantInfo?.tenantColors?.accentColor

    private var isBanner = false
    // Stays 0 when the intent carries no id extra, and that 0 is then used for the page request
    // and the service calls.
    private var broadcastId = 0
    private var requiresAck = false
    private var allowDismiss = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_broadcast_acknowledge)

        // Restores only the WebView's own state and history; loadBroadcastPage below still runs
        // and loads the content again.
        if (savedInstanceState != null) {
            broadcast_web_view.restoreState(savedInstanceState)
        }

        // Safe before the extras are read because the listeners read the fields only when tapped.
        setupClickListeners()

        isBanner = intent.getBooleanExtra(EXTRA_IS_BANNER, false)
        broadcastId = intent.getIntExtra(EXTRA_ID, 0)
        requiresAck = intent.getBooleanExtra(EXTRA_REQUIRES_ACK, false)
        allowDismiss = intent.getBooleanExtra(EXTRA_ALLOW_DISMISS, false)

        loadBroadcastPage()

        // Must stay paired with the unregister in onDestroy so the bus does not keep a reference
        // to a destroyed activity.
        ServiceLocator.Instance.require(Bus::class.java).register(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        ServiceLocator.Instance.require(Bus::class.java).unregister(this)
    }

    private fun setupClickListeners() {
        broadcast_ack_button.setOnClickListener {
            // Loading is not cleared here; the activity waits for a changed-broadcasts event to
            // close it.
            showLoading(true)
            broadcastsService.acknowledge(broadcastId, isBanner)
        }

        broadcast_dismiss_button.setOnClickListener {
            showLoading(true)
            if (isBanner) {
                broadcastsService.markBannerRead(broadcastId)
            } else {
                broadcastsService.markBlockingRead(broadcastId)
            }
        }

        // So tapping on prompt works as selecting the checkbox
        broadcast_prompt.setOnClickListener {
            broadcast_checkbox.toggle()
        }
    }

    override fun onBackPressed() {
        // Back first steps through pages opened inside the WebView and leaves the activity only
        // when there is no history.
        if (broadcast_web_view.canGoBack()) {
            broadcast_web_view.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        broadcast_web_view.saveState(outState)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadBroadcastPage() {
        showLoading(true)

        // All rendering and control setup happens only in the success callback.
        BroadcastPage().get(broadcastId.toString()).onSuccess({
            val broadcast = it.result
            broadcast_title.text = broadcast.broadcastTitle
            updateControls(true)
            val tenantInformationService =
                ServiceLocator.Instance.require(ITenantInformationService::class.java)

            // Relative links and resources in the page body resolve against the tenant's API
            // domain.
            val baseUrl = "https://${tenantInformationService.tenantInfo.apiDomain}/"

            broadcast_web_view.settings.javaScriptEnabled = true

            val htmlDirection = if (DeviceHelper.isRtl()) "rtl" else "ltr"

            // The injected style scales images down to the view width while keeping their aspect
            // ratio.
            broadcast_web_view.loadDataWithBaseURL(
                baseUrl,
                "<html dir=\"$htmlDirection\" lang=\"\"><body>${broadcast.pageBody}" +
                        "<style>img {\n" +
                        "max-width: 100%;\n" +
                        "height: auto;\n" +
                        "}\n" +
                        "</style>" +
                        "</body></html>",
                "text/html",
                "utf-8",
                null
            )

            // The client reports a Boolean through the first callback to toggle loading and
            // through the second to show or hide the controls.
            broadcast_web_view.webViewClient = CustomWebViewClient(
                broadcast_web_view,
                false,
                ICallback<Boolean> { showLoading(it[0]) },
                ICallback<Boolean> { updateControls(it[0]) },
                broadcastNestedScrollView
            )
        })
    }

    /**
     * Checks if the current notification can be dismissed based on whether it's a banner/blocking and if it requires ack.
     */
    private fun canDismissNow() = if (isBanner) {
        // Example: a banner with requiresAck=false and allowDismiss=true can be dismissed, while a
        // blocking broadcast with requiresAck=false can be dismissed whatever allowDismiss is.
        !requiresAck && allowDismiss
    } else {
        !requiresAck
    }

    @Subscribe
    fun onBroadcastUpdate(ev: BannerBroadcastsChangedEvent) {
        if (isBanner) {
            // Closes only when no banner in the new list has this id; banner events are ignored
            // while a blocking broadcast is shown.
            if (ev.notifications.count { it.broadcastId == broadcastId } == 0)
                finish()
        }
    }

    @Subscribe
    fun onBlockingUpdate(ev: BlockingBroadcastsChangedEvent) {
        if (!isBanner) {
            // Mirrors the banner handler for blocking broadcasts.
            if (ev.notifications.count { it.broadcastId == broadcastId } == 0)
                finish()
        }
    }

    private fun updateControls(visible: Boolean) {
        // Example: with visible=true, requiresAck=true shows the acknowledge controls and hides
        // dismiss, while requiresAck=false with a dismissable broadcast shows only dismiss.
        val dismissVisibility = if ((canDismissNow() && visible)) View.VISIBLE else View.GONE
        broadcast_dismiss_button.visibility = dismissVisibility

        val ackVisibility = if ((this.requiresAck && visible)) View.VISIBLE else View.GONE
        broadcast_checkbox.visibility = ackVisibility
        broadcast_prompt.visibility = ackVisibility
        broadcast_ack_button.visibility = ackVisibility

        broadcast_ack_button.isEnabled = broadcast_checkbox.isChecked
        // The listener is replaced on each call, so repeated calls never stack handlers. Checking
        // tints the controls with the tenant color, and unchecking greys them.
        broadcast_checkbox.setOnCheckedChangeListener { _, isChecked ->
            broadcast_ack_button.isEnabled = isChecked
            if (broadcast_ack_button.isEnabled) {
                tenantColor?.let {
                    broadcast_checkbox.buttonDrawable?.setTint(it)
                }
                tenantColor?.let {
                    broadcast_ack_button.background.setTint(it)
                }
            } else {
                broadcast_checkbox.buttonDrawable?.setTint(
                    ContextCompat.getColor(
                        this,
                        R.color.textGrey
                    )
                )
                broadcast_ack_button.background.setTint(
                    ContextCompat.getColor(
                        this,
                        R.color.textGrey
                    )
                )
            }
        }

        // Applies the tenant tint at setup only when the box is already checked.
        if (broadcast_ack_button.isEnabled) {
            tenantColor?.let { broadcast_ack_button.background.setTint(it) }
        }

        // The divider shows whenever either kind of button can show.
        broadcast_divider.visibility =
            if ((canDismissNow() || requiresAck) && visible) View.VISIBLE else View.GONE
    }

    private fun showLoading(loading: Boolean) {
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        // The acknowledge button is disabled while loading and otherwise follows the checkbox.
        broadcast_ack_button.isEnabled = !loading && broadcast_checkbox.isChecked
        broadcast_dismiss_button.isEnabled = !loading
        broadcast_checkbox.isEnabled = !loading
    }

    private companion object {
        /**
         * Keys for the intent extras read in onCreate.
         */
        private const val EXTRA_IS_BANNER = "extra.isBanner"
        private const val EXTRA_ID = "extra.id"
        private const val EXTRA_REQUIRES_ACK = "extra.requiresAck"
        private const val EXTRA_ALLOW_DISMISS = "extra.allowDismiss"
    }

}
