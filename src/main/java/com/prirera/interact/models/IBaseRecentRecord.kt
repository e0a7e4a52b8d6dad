package com.prirera.interact.models

/**
 * A stored recent search entry. type holds the ordinal of the record's own RecordType enum.
 */
interface IBaseRecentRecord {
    var type: Int
    var term: String?
}
