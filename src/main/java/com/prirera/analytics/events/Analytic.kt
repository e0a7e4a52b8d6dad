package com.prirera.analytics.events

import com.prirera.analytics.enums.AnalyticEvent
import com.prirera.analytics.fields.AnalyticEventField
import com.prirera.analytics.interfaces.AnalyticField

/**
 * One event: its type goes in first as an AnalyticEventField, and callers and field builders add
 * the rest to fields.
 */
abstract class Analytic(event: AnalyticEvent) {
    val fields: MutableList<AnalyticField> = arrayListOf()

    init {
        fields.add(AnalyticEventField(event))
    }
}
