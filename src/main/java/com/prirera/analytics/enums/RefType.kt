package com.prirera.analytics.enums

/**
 * What a RefIdField points at; only the id is sent, as "RefTypeId".
 */
enum class RefType(val id: Int) {
    Section(1),
    Person(2),
    TimelineId(3)
}
