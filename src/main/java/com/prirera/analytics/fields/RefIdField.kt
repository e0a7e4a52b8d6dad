/*
 * Holds a referenced id, such as HomepageLoadedAnalytic's homepage id.
 */
package com.prirera.analytics.fields

import com.prirera.analytics.interfaces.AnalyticField

class RefIdField(override val value: String) : AnalyticField
