/*
 * Adds fields to a given analytic event; TimestampField's companion adds one.
 */
package com.prirera.analytics.interfaces

import com.prirera.analytics.events.Analytic

interface IFieldBuilder {
    fun build(analytic: Analytic)
}
