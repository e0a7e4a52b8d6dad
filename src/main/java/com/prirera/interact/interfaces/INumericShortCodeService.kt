/*
 * Validates numeric short codes and looks them up asynchronously; the lookup result may be null.
 */
package com.prirera.interact.interfaces

import bolts.Task
import com.prirera.interact.models.ShortCodeLookup

interface INumericShortCodeService {
    fun isValidShortCode(shortCode: String): Boolean
    fun lookupShortCode(shortCode: String): Task<ShortCodeLookup?>
}
