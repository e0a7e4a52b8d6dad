/*
 * Narrows the field's value to a String of device details.
 */
package com.prirera.analytics.fields

import com.prirera.analytics.interfaces.AnalyticField

class DeviceDetailsField(override val value: String) : AnalyticField
