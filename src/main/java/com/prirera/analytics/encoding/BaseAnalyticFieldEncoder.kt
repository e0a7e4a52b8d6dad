/*
 * Default field encoding: each field becomes one entry keyed by its class's simple name, so two
 * fields of the same class overwrite each other.
 */
package com.prirera.analytics.encoding

import com.prirera.analytics.interfaces.AnalyticField
import com.prirera.analytics.interfaces.IAnalyticEncoder
import com.prirera.analytics.interfaces.IAnalyticFieldEncoder

open class BaseAnalyticFieldEncoder : IAnalyticFieldEncoder {
    override fun encode(field: AnalyticField, encoder: IAnalyticEncoder) {
        // A field whose class has no simple name, such as an anonymous object, writes nothing.
        field::class.simpleName?.let {
            encoder.write(
                it,
                field.value
            )
        }
    }
}
