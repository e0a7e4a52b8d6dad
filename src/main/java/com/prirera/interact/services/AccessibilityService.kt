/*
 * Speaks a string resource through Android accessibility by sending an announcement event when
 * accessibility is turned on.
 */
package com.prirera.interact.services

import android.content.Context
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.IContextService

class AccessibilityService : IAccessibilityService {
    /**
     * Resolved once when the service is constructed, so IContextService must already be registered
     * with the ServiceLocator.
     */
    private val context = ServiceLocator.Instance.require(IContextService::class.java).context

    override fun announce(resourceToAnnounce: Int) {
        val accessibilityService = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager

        // When accessibility is off, no event is built and the call does nothing.
        if (accessibilityService.isEnabled) {
            val event = AccessibilityEvent.obtain()
            event.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
            event.text.add(context.getString(resourceToAnnounce))
            accessibilityService.sendAccessibilityEvent(event)
        }
    }
}
