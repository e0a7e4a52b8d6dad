/*
 * Free-text field; LoginAnalytic puts the login mode's name here.
 */
package com.prirera.analytics.fields

import com.prirera.analytics.interfaces.AnalyticField

class AdditionalField(override val value: String) : AnalyticField
