/*
 * A field holding the wall-clock time it was created as a UTC timestamp string; its companion acts
 * as the builder that appends a new instance to an event's fields.
 */
package com.prirera.analytics.fields

import com.prirera.analytics.events.Analytic
import com.prirera.analytics.interfaces.AnalyticField
import com.prirera.analytics.interfaces.IFieldBuilder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class TimestampField : AnalyticField {

    override val value: String
    /**
     * Set before the init block reads it, since Kotlin runs property initializers and init blocks
     * in declaration order.
     */
    private val createdAt: Long = System.currentTimeMillis()

    init {
        this.value = formatter.format(Date(createdAt))
    }

    companion object : IFieldBuilder {
        private val formatter =
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH).apply {
                timeZone = TimeZone.getTimeZone("UTC")
            }

        override fun build(analytic: Analytic) {
            analytic.fields.add(TimestampField())
        }
    }
}
