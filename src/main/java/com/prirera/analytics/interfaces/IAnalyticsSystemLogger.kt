/*
 * Logging for exceptions, plain messages, and messages paired with an exception.
 */
package com.prirera.analytics.interfaces

interface IAnalyticsSystemLogger {
    fun logException(exception: Exception)

    fun logMessage(message: String)

    fun logError(message: String, exception: Exception)
}
