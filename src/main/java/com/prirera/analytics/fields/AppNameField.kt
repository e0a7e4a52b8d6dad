/*
 * Narrows the field's value to a String for the app name.
 */
package com.prirera.analytics.fields

import com.prirera.analytics.interfaces.AnalyticField

class AppNameField(override val value: String) : AnalyticField
