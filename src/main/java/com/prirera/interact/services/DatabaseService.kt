package com.prirera.interact.services

import android.content.Context
import com.annimon.stream.Stream
import com.prirera.interact.ServiceLocator
import com.prirera.interact.broadcasts.model.BroadcastReadRecord
import com.prirera.interact.interfaces.IAnalyticsService
import com.prirera.interact.interfaces.IDatabaseService
import com.prirera.interact.interfaces.IRealmConfigFactory
import com.prirera.interact.interfaces.ITenantInformationService
import com.prirera.interact.notifications.model.LastNotificationRecord
import com.prirera.interact.pushnotifications.model.PushRecord
import com.prirera.interact.searchEverything.model.RecentSearchEverythingRecords
import io.realm.Realm
import io.realm.Sort
import io.realm.exceptions.RealmFileException
import java.util.ArrayList
import java.util.Date
import java.util.Locale

class DatabaseService(appContext: Context, configFactory: IRealmConfigFactory) : IDatabaseService {
    private var realmConfigFactory: IRealmConfigFactory = configFactory
    private var realm: Realm? = null
    private var retried: Boolean = false

    init {
        Realm.init(appContext)
    }

    override fun setLastSyncDate(date: Date) {
        // Until openDatabase has set realm, this is a no-op and the date is dropped.
        val realm = this.realm

        if (realm != null) {
            realm.beginTransaction()
            realm.delete(LastNotificationRecord::class.java)
            realm.copyToRealm(realm.copyToRealm(LastNotificationRecord.createFromDate(date)))
            realm.commitTransaction()
        }
    }

    override fun addBroadcastReadRecord(record: BroadcastReadRecord) {
        val realm = this.realm
        if (realm != null) {
            realm.beginTransaction()

            val recordsList = realm.where(BroadcastReadRecord::class.java).findAll()

            // A record counts as a duplicate when both type and id match.
            val records = Stream.of(recordsList).filter { e -> e.type == record.type && e.id == record.id } .toList()

            // If the id and type already exist in db, exit before adding.
            if (records.size > 0) {
                // The early return ends with cancelTransaction() instead of commitTransaction().
                realm.cancelTransaction()
                return
            }

            realm.insert(realm.copyToRealm(record))
            realm.commitTransaction()
        }
    }

    override fun getBroadcastReadRecords(): ArrayList<BroadcastReadRecord> {
        return if (realm != null)
            // This returns a new list, or an empty one when realm is unset. It is never null.
            ArrayList<BroadcastReadRecord>(realm!!.where(BroadcastReadRecord::class.java).findAll())
        else
            ArrayList<BroadcastReadRecord>()
    }

    override fun clearPushToken() {
        val realm = this.realm
        if (realm != null) {
            realm.beginTransaction()
            realm.delete(PushRecord::class.java)
            realm.commitTransaction()
        }
    }

    override fun addRecentSearchRecord(r: RecentSearchEverythingRecords) {
        val realm = this.realm
        if (realm != null) {
            realm.beginTransaction()

            // Terms are compared lowercased with Locale.ENGLISH, so the device locale cannot
            // change the match. A null term on either side throws.
            val records = Stream.of(realm.where(RecentSearchEverythingRecords::class.java).findAll().sort("dateTimestamp", Sort.DESCENDING))
                    .filter { e ->
                        e.type == r.type && e.term!!.toLowerCase(Locale.ENGLISH) == r.term!!.toLowerCase(Locale.ENGLISH)
                    }.toList()

            // Remove recents with the same type and term.
            if (records.size > 0) {
                for (record in records) record.deleteFromRealm()
            }

            realm.insert(realm.copyToRealm(r))
            realm.commitTransaction()

            // This runs after the insert, so the record just added counts toward the five.
            trimRecentSearches()
        }
    }

    override fun getRecentSearchRecords(): MutableList<RecentSearchEverythingRecords> {
        return if (realm != null)
            realm!!.where(RecentSearchEverythingRecords::class.java).findAll().sort("dateTimestamp", Sort.DESCENDING)
        else
            ArrayList<RecentSearchEverythingRecords>()
    }

    // Keeps only the five newest recent searches.
    private fun trimRecentSearches() {
        val realm = this.realm
        if (realm != null) {
            realm.beginTransaction()

            val records = realm.where(RecentSearchEverythingRecords::class.java).findAll().sort("dateTimestamp", Sort.DESCENDING)

            // For example, with 8 records the range is 0..2, so the records at indexes 5, 6 and 7
            // are deleted.
            if (records.size > 5) {
                (0..records.size - 5 - 1)
                        .map{ data -> records[5 + data] }
                        .forEach { it.deleteFromRealm() }
            }

            realm.commitTransaction()
        }
    }

    override fun clearRecentSearchRecords() {
        val realm = this.realm
        if (realm != null) {
            realm.beginTransaction()

            realm.delete(RecentSearchEverythingRecords::class.java)

            realm.commitTransaction()
        }
    }

    override fun openDatabase() {
        // Don't open the database if we have no active tenant itself.
        val tenantInfoService = ServiceLocator.Instance.require(ITenantInformationService::class.java)
        // Without tenant info or a non-empty tenantGuid, realm stays null and every other method
        // here does nothing.
        val tenantInfo = tenantInfoService.tenantInfo ?: return

        if(tenantInfo.tenantGuid.isNullOrEmpty())
            return

        // Retrieve the realm config object.
        val config = realmConfigFactory.getRealmConfiguration()

        try {
            Realm.setDefaultConfiguration(config)
            realm = Realm.getDefaultInstance()
        } catch (rfe: Exception) {
            // If we have a file exception (file is missing or corrupted).
            if (rfe is RealmFileException && !retried) {
                // We set this value to eliminate recursion so that we don't clear
                //  the DB more than once.  Recursion can also happen if we fail to
                //  open an already empty database for any reason... and we only want
                //  to try to delete and recreate once.
                retried = true

                // Delete the database and try again.
                Realm.deleteRealm(config)
                // If the retry fails too, that failure is tracked first, then the original one.
                openDatabase()
            }

            // Post an error message to telemetry.
            ServiceLocator.Instance.require(IAnalyticsService::class.java).trackError(rfe)
        }
    }

    override fun getPushToken(): String? {
        // This returns the stored PushRecord's pushToken, or null when there is no record or realm
        // is unset.
        return if (realm != null) {
            val record = realm!!.where(PushRecord::class.java).findFirst()

            if (record != null)
                return record.pushToken
            return null
        } else {
            null
        }
    }

    override fun getLastSyncDate(): Date? {
        return if (realm != null) {
            val record = realm!!.where(LastNotificationRecord::class.java).findFirst()

            if (record != null)
                return Date(record.dateTimestamp)
            return null
        } else {
            null
        }
    }

    override fun isDatabaseOpen(): Boolean {
        // This is true once openDatabase has set realm.
        return realm != null
    }

    override fun storePushToken(token: String) {
        val realm = this.realm
        if (realm != null) {
            realm.beginTransaction()
            realm.delete(PushRecord::class.java)
            // The PushRecord is built from the token passed in.
            realm.copyToRealm(realm.copyToRealm(PushRecord(token)))
            realm.commitTransaction()
        }
    }
}
