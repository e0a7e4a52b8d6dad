/*
 * Defines a Realm-stored record of a recent search term, and a factory that stamps a new record
 * with the current time and the ordinal of its only record type.
 */
package com.prirera.interact.searchEverything.model

import com.prirera.interact.models.IBaseRecentRecord
import io.realm.RealmObject
import io.realm.internal.Keep
import java.util.Date

@Keep
open class RecentSearchEverythingRecords : RealmObject(), IBaseRecentRecord {

    override var term: String? = ""

    override var type: Int = 0

    var dateTimestamp: Long = 0


    enum class RecordType {
        SearchEverythingTerm;
    }


    companion object {
        fun createForTerm(term: String): RecentSearchEverythingRecords {
            val newRecord = RecentSearchEverythingRecords()
            val date = Date()

            newRecord.term = term
            newRecord.dateTimestamp = date.time
            // Stores the enum ordinal, so SearchEverythingTerm is saved as 0, and reordering the
            // enum would change what stored values mean.
            newRecord.type = RecentSearchEverythingRecords.RecordType.SearchEverythingTerm.ordinal

            return newRecord
        }
    }
}
