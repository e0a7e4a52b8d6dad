/*
 * Declares a singleton object that defines no constants.
 */
package com.prirera.interact.constants

object AnalyticsConst
