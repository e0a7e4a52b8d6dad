/*
 * Gives other services Android resources through the application context. It tracks the current
 * BaseActivity through a weak reference, so the activity isn't kept alive. Each assignment to
 * currentActivity replaces that reference and then notifies the single registered callback, if
 * there is one.
 */
package com.prirera.interact.services

import android.app.Activity
import android.content.Context
import android.graphics.Color
import com.prirera.interact.activities.BaseActivity
import com.prirera.interact.extensions.getContentProviderUri
import com.prirera.interact.interfaces.IContextService
import java.io.File
import java.lang.ref.WeakReference

class ContextService(private val ctx: Context) : IContextService {
    private var activityRef: WeakReference<BaseActivity>? = null
    private var callback: IContextCallback? = null

    interface IContextCallback {
        fun onActivityChanged(activity: Activity?)
    }

    /**
     * Reads return null once the activity has been collected. Setting null also notifies the
     * callback with null.
     */
    override var currentActivity: BaseActivity?
        get() = activityRef?.get()
        set(activity) {
            activityRef = WeakReference(activity)
            callback?.onActivityChanged(activity)
        }

    override val context: Context
        get() = ctx.applicationContext

    override fun getString(id: Int, vararg params: Any?): String {
        return context.resources.getString(id, *params)
    }

    override fun parseColor(color: String?): Int? {
        // Null input gives null. Any other text goes to Color.parseColor, which throws for a
        // string it can't parse.
        if (color != null) return Color.parseColor(color)
        return null
    }

    override fun getMimeType(file: File): String? {
        // The type comes from the content resolver for the file's provider URI, so it is null when
        // the resolver knows no type.
        val uri = context.getContentProviderUri(file)
        return context.contentResolver.getType(uri)
    }

    override fun setContextCallback(callback: IContextCallback?) {
        this.callback = callback
    }
}
