/*
 * Builds the Realm configuration for the signed-in user, with its own encrypted file for each
 * tenant and user pair. getRealmConfiguration reads the tenant and user id through ServiceLocator.
 * It mixes them with the device's ANDROID_ID, hashes the result to form the key, and attaches
 * InteractRealmMigration for schema upgrades.
 */
package com.prirera.interact.config

import android.annotation.SuppressLint
import android.provider.Settings

import com.google.common.hash.Hashing
import com.prirera.interact.ServiceLocator
import com.prirera.interact.interfaces.IContextService
import com.prirera.interact.interfaces.IRealmConfigFactory
import com.prirera.interact.interfaces.ISecureTokenService
import com.prirera.interact.interfaces.ITenantInformationService

import io.realm.RealmConfiguration

import java.nio.charset.Charset
import java.util.Locale

class InteractRealmConfigFactory : IRealmConfigFactory
{
    // Reads ANDROID_ID through the context held by IContextService. Because the key includes this
    // value, a different ANDROID_ID gives a different key, and the existing file then cannot be
    // opened with it.
    @SuppressLint("HardwareIds")
    private fun getAndroidId(): String
    {
        return Settings.Secure.getString(ServiceLocator.Instance.require(IContextService::class.java).context.contentResolver,
                                         Settings.Secure.ANDROID_ID)
    }

    override fun getRealmConfiguration(): RealmConfiguration
    {
        val tenantInfo = ServiceLocator.Instance.require(ITenantInformationService::class.java).tenantInfo
        val userIdString = ServiceLocator.Instance.require(ISecureTokenService::class.java).get("userId")
        // This throws when no userId token is stored or when the token is not a decimal integer.
        // Parsing makes "007" become 7 in the file name.
        val userId: Int = Integer.valueOf(userIdString!!)

        // Locale.ENGLISH keeps the lowercasing the same on every device language.
        val realmName: String = tenantInfo.tenantGuid.toLowerCase(Locale.ENGLISH)
        // The encryption key is derived from tenant, user, application and device
        val encryptionKey = realmName + userId + "com.prirera.interact" + getAndroidId()
        // Guava prints the 256-bit digest as 64 hex characters, which toByteArray turns into the
        // 64 bytes Realm requires for a key.
        val realmKey = Hashing.sha256().hashString(encryptionKey, Charset.defaultCharset()).toString()

        val realmMigration = InteractRealmMigration()
        // Tenant "AB12" with user 42 opens interact-ab12-42.realm. Realm runs the migration for
        // files stored below schema version 2.
        return RealmConfiguration.Builder()
                .name("interact-$realmName-$userId.realm")
                .encryptionKey(realmKey.toByteArray())
                .schemaVersion(2L)
                .migration(realmMigration)
                .build()
    }
}
