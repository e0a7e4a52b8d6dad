/*
 * Sink that an encoder writes key-value pairs of encoded fields into.
 */
package com.prirera.analytics.interfaces

interface IAnalyticEncoder {
    fun write(key: String, value: Any)
}
