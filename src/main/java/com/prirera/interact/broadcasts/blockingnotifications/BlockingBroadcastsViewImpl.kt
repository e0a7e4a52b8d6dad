/*
 * Layout that renders one blocking notification as a title, an HTML message and a single action
 * button. showNotification fills the texts, chooses the button label and tint, and stores the
 * notification. The click handler later acknowledges that stored notification through the
 * broadcasts service. Both use the same test, linksToPage or a non-empty pageUrl, so a "view page"
 * label always goes with showAcknowledge and a "dismiss" label with acknowledge.
 */
package com.prirera.interact.broadcasts.blockingnotifications

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.prirera.interact.R
import com.prirera.interact.ServiceLocator
import com.prirera.interact.broadcasts.IBroadcastsService
import com.prirera.interact.broadcasts.blockingnotifications.model.BlockingNotifications
import com.prirera.interact.helpers.StringHelper
import com.prirera.interact.interfaces.ITenantInformationService

@SuppressLint("ViewConstructor")
class BlockingBroadcastsViewImpl(val activity: Activity, attributeSet: AttributeSet?)
    : LinearLayout(activity, attributeSet), BlockingBroadcastsView {

    /**
     * The click listener is set once at construction and reads the stored notification only when
     * the button is clicked.
     */
    init {
        LayoutInflater.from(activity).inflate(R.layout.view_blocking_broadcasts, this)
        initActionButton()
        setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Set only by showNotification, so a click before the first showNotification throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var blockingNotifications: BlockingNotifications

    private fun initActionButton() {
        val actionButton: Button = findViewById(R.id.broadcast_action_button)
        actionButton.setOnClickListener { view ->
            val service = ServiceLocator.Instance.require(IBroadcastsService::class.java)
            // This is the same condition showNotification uses to pick the label, so the action
            // taken matches what the button says.
            if (blockingNotifications.linksToPage || blockingNotifications.pageUrl.isNotEmpty())
                service.showAcknowledge(blockingNotifications.broadcastId, false)
            else
                service.acknowledge(blockingNotifications.broadcastId, false)
        }
    }

    override fun showNotification(blockingNotifications: BlockingNotifications) {
        this.blockingNotifications = blockingNotifications
        val titleText = findViewById<TextView>(R.id.title_text)
        titleText.text = blockingNotifications.title
        // The message is converted from HTML, then surrounding whitespace is trimmed from the
        // converted text.
        val broadcastMessage = StringHelper.fromHtml(blockingNotifications.message)
        val descriptionText = findViewById<TextView>(R.id.description_text)
        descriptionText.text = broadcastMessage.trim()
        if (blockingNotifications.linksToPage || blockingNotifications.pageUrl.isNotEmpty()) {
            val actionButtonText = findViewById<Button>(R.id.broadcast_action_button)
            actionButtonText.text = context.getString(R.string.view_page)
            val actionButton = findViewById<Button>(R.id.broadcast_action_button)
            val tenantInfo = ServiceLocator.Instance.require(ITenantInformationService::class.java).getTenantInfo()
            val tenantColors = tenantInfo?.tenantColors
            // Without tenant colors the tint list is null, which removes any tint so the button's
            // own background shows.
            val buttonBackgroundColors = if (tenantColors != null) {
                ColorStateList.valueOf(tenantColors.accentColor)

            } else {
                null
            }

            actionButton.backgroundTintList = buttonBackgroundColors
        } else {
            val actionButtonText = findViewById<Button>(R.id.broadcast_action_button)
            actionButtonText.text = context.getString(R.string.dismiss)
            val actionButton = findViewById<Button>(R.id.broadcast_action_button)
            // Dismiss buttons always use the fixed broadcast_blocking_background color, whatever
            // the tenant colors are.
            val buttonBackgroundColors = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.broadcast_blocking_background))
            actionButton.backgroundTintList = buttonBackgroundColors
        }
    }
}
