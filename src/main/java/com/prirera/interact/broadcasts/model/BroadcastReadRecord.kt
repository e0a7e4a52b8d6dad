/*
 * Realm-stored record of a broadcast that was read, holding its id and one of the companion type
 * constants.
 */
package com.prirera.interact.broadcasts.model

import io.realm.RealmObject
import io.realm.internal.Keep

@Keep
open class BroadcastReadRecord(var id: Int = 0, var type: Int = typeUndefined) : RealmObject() {
    companion object {
        const val typeUndefined = 0
        const val typeBlocking = 1
        const val typeBanner = 2
    }
}
