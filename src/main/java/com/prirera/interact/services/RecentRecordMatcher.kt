/*
 * Matches recent records that have the same type as target and the same term, compared
 * case-insensitively under English rules.
 */
package com.prirera.interact.services

import com.annimon.stream.function.Predicate
import com.prirera.interact.models.RecentRecord
import java.util.Locale

internal class RecentRecordMatcher: Predicate<RecentRecord> {
    lateinit var target: RecentRecord

    /**
     * target must be assigned before test is called, and both terms must be non-null, or the call
     * throws.
     */
    override fun test(r: RecentRecord): Boolean {
        return r.type == target.type && r.term!!.toLowerCase(Locale.ENGLISH) == target.term!!.toLowerCase(Locale.ENGLISH)
    }
}
