/*
 * Persists one notification date in Realm as epoch milliseconds; createFromDate copies Date.time
 * into a new unmanaged instance, and dateTimestamp stays 0 until set.
 */
package com.prirera.interact.notifications.model

import io.realm.RealmObject
import io.realm.internal.Keep
import java.util.Date

@Keep
open class LastNotificationRecord : RealmObject() {
    var dateTimestamp: Long = 0

    companion object {
        fun createFromDate(date: Date): LastNotificationRecord {
            val result = LastNotificationRecord()
            result.dateTimestamp = date.time
            return result
        }
    }
}
