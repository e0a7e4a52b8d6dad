/*
 * Visitor that receives each field of an analytic event in turn.
 */
package com.prirera.analytics.interfaces

interface AnalyticFieldVisitor {
    fun visit(field: AnalyticField)
}
