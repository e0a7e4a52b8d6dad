/*
 * Holds a RefType, sent by its id rather than its name.
 */
package com.prirera.analytics.fields

import com.prirera.analytics.enums.RefType
import com.prirera.analytics.interfaces.AnalyticField

class RefTypeField(override val value: RefType) : AnalyticField
