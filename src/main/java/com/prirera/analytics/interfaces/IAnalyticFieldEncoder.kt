/*
 * Strategy that turns one field into write calls on the given encoder.
 */
package com.prirera.analytics.interfaces

interface IAnalyticFieldEncoder {
    fun encode(field: AnalyticField, encoder: IAnalyticEncoder)
}
