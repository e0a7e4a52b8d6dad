package com.prirera.interact.exceptions

/**
 * A server reply with an error status code.
 */
class ApiException(@JvmField val statusCode: Int) : Exception("HTTP $statusCode")
