/*
 * Wraps another logger. For each event it writes a message to the optional system logger, lets
 * every registered field builder add fields, and then forwards the event.
 */
package com.prirera.analytics

import com.prirera.analytics.events.Analytic
import com.prirera.analytics.interfaces.IAnalyticsLogger
import com.prirera.analytics.interfaces.IAnalyticsSystemLogger
import com.prirera.analytics.interfaces.IFieldBuilder

internal class EnvironmentalAnalyticsLogger(private val decorated: IAnalyticsLogger) : IAnalyticsLogger {

    override fun log(analytic: Analytic) {
        systemLogger?.logMessage("Preparing event $analytic")
        // Builders change the same analytic in place, in the order they were registered, before
        // the wrapped logger encodes it.
        fieldBuilders.forEach { it.build(analytic) }
        decorated.log(analytic)
    }

    private var systemLogger: IAnalyticsSystemLogger? = null
    fun setSystemLogger(systemLogger: IAnalyticsSystemLogger?) {
        this.systemLogger = systemLogger
    }

    private val fieldBuilders = arrayListOf<IFieldBuilder>()
    fun addFieldBuilder(fieldBuilder: IFieldBuilder) {
        fieldBuilders.add(fieldBuilder)
    }
}
