/*
 * Stores a recent search term or profile view in Realm, with its time kept in dateTimestamp.
 */
package com.prirera.interact.models

import io.realm.RealmObject
import io.realm.internal.Keep

@Keep
open class RecentRecord : RealmObject(), IBaseRecentRecord {

    enum class RecordType {
        SearchTerm,
        ProfileView
    }

    override var type: Int = 0
    open var dateTimestamp: Long = 0
    override var term: String? = null
    var resultProfileId: Int? = null

    /**
     * Replaces the null defaults, so new records start with an empty term and a profile id of 0.
     */
    init {
        resultProfileId = 0
        term = ""
    }

    companion object
}
