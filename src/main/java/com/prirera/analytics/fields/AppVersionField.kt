/*
 * Narrows the field's value to a String for the app version.
 */
package com.prirera.analytics.fields

import com.prirera.analytics.interfaces.AnalyticField

class AppVersionField(override val value: String) : AnalyticField
