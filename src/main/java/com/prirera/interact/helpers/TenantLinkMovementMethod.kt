package com.prirera.interact.helpers

import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.ITenantInformationService

class TenantLinkMovementMethod private constructor() : LinkMovementMethod() {

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        val action = event.action
        if (action == MotionEvent.ACTION_UP) {
            val x = event.x
            val y = event.y
            val offset = widget.getOffsetForPosition(x, y)
            // A zero-length range at the touch offset returns every URLSpan covering that
            // character, and only the first one is checked.
            val links = buffer.getSpans(offset, offset, URLSpan::class.java)
            if (links.isNotEmpty()) {
                val url = links[0].url
                val tenantUrl = ServiceLocator.Instance.require(ITenantInformationService::class.java).tenantUrl
                if (url.startsWith("https://${tenantUrl}")) {
                    EventHandler.openUrl(url, widget.context)
                    return true
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event)
    }

    // get instance method
    companion object {
        private val instance = TenantLinkMovementMethod()

        fun getInstance() : TenantLinkMovementMethod {
            return instance
        }
    }
}
