package com.prirera.interact.interfaces

import io.realm.RealmConfiguration

interface IRealmConfigFactory {
    /**
     * The configuration of the current tenant and user's database.
     */
    fun getRealmConfiguration(): RealmConfiguration
}
