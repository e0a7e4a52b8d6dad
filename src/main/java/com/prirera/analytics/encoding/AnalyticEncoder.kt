/*
 * Flattens an analytic event into a key-value map: encode passes each field through describe and
 * visit to the injected field encoder, which stores entries by calling write back on this encoder.
 */
package com.prirera.analytics.encoding

import com.prirera.analytics.events.Analytic
import com.prirera.analytics.fields.describe
import com.prirera.analytics.interfaces.AnalyticField
import com.prirera.analytics.interfaces.AnalyticFieldVisitor
import com.prirera.analytics.interfaces.IAnalyticEncoder
import com.prirera.analytics.interfaces.IAnalyticFieldEncoder

class AnalyticEncoder private constructor(
    private val fieldEncoder: IAnalyticFieldEncoder
) : AnalyticFieldVisitor, IAnalyticEncoder {

    /**
     * One map per encoder instance, so a second encode call adds to and returns the same map; the
     * factory builds a fresh encoder on each create call.
     */
    private val encoded = EncodedAnalytic()

    fun encode(event: Analytic): EncodedAnalytic {
        for (field in event.fields) {
            field.describe(this)
        }
        return encoded
    }

    override fun visit(field: AnalyticField) {
        return fieldEncoder.encode(field, this)
    }

    override fun write(key: String, value: Any) {
        encoded[key] = value
    }

    class AnalyticEncoderFactory(private val fieldEncoder: IAnalyticFieldEncoder) {
        fun create() = AnalyticEncoder(fieldEncoder)
    }
}
