package com.prirera.interact.pushnotifications.model

import io.realm.RealmObject
import io.realm.internal.Keep

/**
 * The push token this device last registered, kept in the user's database.
 */
@Keep
open class PushRecord(var pushToken: String? = null) : RealmObject()
