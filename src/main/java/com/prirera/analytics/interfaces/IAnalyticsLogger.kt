/*
 * Accepts a finished analytic event for logging.
 */
package com.prirera.analytics.interfaces

import com.prirera.analytics.events.Analytic

interface IAnalyticsLogger {
    fun log(analytic: Analytic)
}
