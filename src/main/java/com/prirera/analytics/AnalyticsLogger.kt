/*
 * Encodes each analytic with an encoder from a factory wrapping the field encoder, then passes the
 * encoded result to the writer.
 */
package com.prirera.analytics

import com.prirera.analytics.encoding.AnalyticEncoder
import com.prirera.analytics.events.Analytic
import com.prirera.analytics.interfaces.IAnalyticFieldEncoder
import com.prirera.analytics.interfaces.IAnalyticsLogger
import com.prirera.analytics.interfaces.IEncodedAnalyticWriter

internal class AnalyticsLogger(
        fieldEncoder: IAnalyticFieldEncoder,
        private val writer: IEncodedAnalyticWriter) : IAnalyticsLogger {

    override fun log(analytic: Analytic) {
        val encoded = encoderFactory.create().encode(analytic)
        writer.writeEncoded(encoded)
    }

    /**
     * Built once from the constructor's field encoder; create() runs for every logged event.
     */
    private val encoderFactory = AnalyticEncoder.AnalyticEncoderFactory(fieldEncoder)
}
