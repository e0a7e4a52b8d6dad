package com.prirera.interact.interfaces

import android.content.Context
import com.prirera.interact.activities.BaseActivity
import com.prirera.interact.services.ContextService
import java.io.File

interface IContextService {
    val context: Context
    /**
     * Returns null when no current activity is set; setCurrentActivity also accepts null.
     */
    var currentActivity: BaseActivity?
    fun setContextCallback(callback: ContextService.IContextCallback?)

    /**
     * Returns null only for a null string; an unparseable color string throws
     * IllegalArgumentException.
     */
    fun parseColor(color: String?): Int?
    fun getString(resId: Int, vararg formatArgs: Any?): String
    fun getMimeType(file: File): String?
}
