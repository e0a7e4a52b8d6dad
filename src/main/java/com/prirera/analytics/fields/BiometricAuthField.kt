/*
 * Narrows the field's value to a Boolean for biometric auth.
 */
package com.prirera.analytics.fields

import com.prirera.analytics.interfaces.AnalyticField

class BiometricAuthField(override val value: Boolean) : AnalyticField
