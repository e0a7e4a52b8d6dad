/*
 * Narrows the field's value to a String for the session id.
 */
package com.prirera.analytics.fields

import com.prirera.analytics.interfaces.AnalyticField

class SessionIdField(override val value: String) : AnalyticField
