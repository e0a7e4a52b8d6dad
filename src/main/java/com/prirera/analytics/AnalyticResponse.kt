package com.prirera.analytics

/**
 * Parsed reply of the analytics endpoint; WriterDataLayer keeps the unparsed body in rawResponse.
 */
class AnalyticResponse {
    @Transient
    var rawResponse: String? = null

    override fun toString(): String {
        return "AnalyticResponse $rawResponse"
    }
}
