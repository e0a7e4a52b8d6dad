package com.prirera.analytics.interfaces

interface AnalyticField {
    /**
     * The value an encoder writes for this field; each field type narrows it.
     */
    val value: Any
}
