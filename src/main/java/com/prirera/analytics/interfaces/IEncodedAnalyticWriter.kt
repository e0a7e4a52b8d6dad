/*
 * Consumer that writes out an analytic that has already been encoded.
 */
package com.prirera.analytics.interfaces

import com.prirera.analytics.encoding.EncodedAnalytic

interface IEncodedAnalyticWriter {
    fun writeEncoded(encoded: EncodedAnalytic)
}
