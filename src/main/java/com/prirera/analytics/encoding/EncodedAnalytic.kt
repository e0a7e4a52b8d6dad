/*
 * A string-keyed map of encoded field values whose text form lists every entry.
 */
package com.prirera.analytics.encoding

class EncodedAnalytic : HashMap<String, Any>() {

    override fun toString(): String {
        return StringBuilder("EncodedAnalytic").append('\t').apply {
            // Entries print in HashMap order, not write order, each as key-value followed by a
            // space.
            keys.forEach { append("$it-${this@EncodedAnalytic[it]}").append(' ') }
            append('\n')
        }.toString()
    }
}
