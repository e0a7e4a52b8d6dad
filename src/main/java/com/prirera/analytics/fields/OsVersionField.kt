/*
 * Narrows the field's value to a String for the OS version.
 */
package com.prirera.analytics.fields

import com.prirera.analytics.interfaces.AnalyticField

class OsVersionField(override val value: String) : AnalyticField
