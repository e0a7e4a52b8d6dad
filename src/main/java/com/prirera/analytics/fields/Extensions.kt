/*
 * Lets a field hand itself to a visitor, which decides how to handle it.
 */
package com.prirera.analytics.fields

import com.prirera.analytics.interfaces.AnalyticField
import com.prirera.analytics.interfaces.AnalyticFieldVisitor

fun AnalyticField.describe(analytic: AnalyticFieldVisitor) = analytic.visit(this)
