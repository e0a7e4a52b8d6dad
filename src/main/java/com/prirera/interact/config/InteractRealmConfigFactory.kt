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
    @SuppressLint("HardwareIds")
    private fun getAndroidId(): String
    {
        return Settings.Secure.getString(ServiceLocator.getInstance().get(IContextService::class.java).context.contentResolver,
                                         Settings.Secure.ANDROID_ID)
    }

    override fun getRealmConfiguration(): RealmConfiguration
    {
        val tenantInfo = ServiceLocator.getInstance().get(ITenantInformationService::class.java).tenantInfo
        val userIdString = ServiceLocator.getInstance().get(ISecureTokenService::class.java).get("userId")
        val userId: Int = Integer.valueOf(userIdString!!)

        val realmName: String = tenantInfo.tenantGuid.toLowerCase(Locale.ENGLISH)
        // The encryption key is derived from tenant, user, application and device
        val encryptionKey = realmName + userId + "com.prirera.interact" + getAndroidId()
        val realmKey = Hashing.b().hashString(encryptionKey, Charset.defaultCharset()).toString()

        val realmMigration = InteractRealmMigration()
        return RealmConfiguration.Builder()
                .a("interact-$realmName-$userId.realm")
                .encryptionKey(realmKey.toByteArray())
                .a(2L)
                .migration(realmMigration)
                .a()
    }
}
