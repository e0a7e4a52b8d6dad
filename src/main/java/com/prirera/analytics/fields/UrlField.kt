/*
 * Narrows the field's value to a String holding a url.
 */
package com.prirera.analytics.fields

import com.prirera.analytics.interfaces.AnalyticField

class UrlField(override val value: String) : AnalyticField
