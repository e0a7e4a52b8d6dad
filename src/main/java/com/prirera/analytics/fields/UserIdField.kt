/*
 * Narrows the field's value to an Int for the user id.
 */
package com.prirera.analytics.fields

import com.prirera.analytics.interfaces.AnalyticField

class UserIdField(override val value: Int) : AnalyticField
