/*
 * Keeps string secrets encrypted at rest. Each value is encrypted with a keystore key whose alias
 * is the entry's own key, and the ciphertext is saved in the shared-preferences service under that
 * same key. Reads look up the ciphertext and decrypt it with the same alias, so the two stores
 * must stay paired by key. Caught crypto failures are never thrown to the caller; they are posted
 * on the event bus as a SecureTokenException that carries the exception's class name.
 */
package com.prirera.interact.services

import com.prirera.interact.ServiceLocator
import com.prirera.interact.exceptions.SecureTokenException
import com.prirera.interact.interfaces.IKeystoreService
import com.prirera.interact.interfaces.ISecureTokenService
import com.prirera.interact.interfaces.ISharedPreferencesService
import com.squareup.otto.Bus
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

class SecureTokenService: ISecureTokenService {
    private val keystoreService = ServiceLocator.Instance
        .require(IKeystoreService::class.java)
    private val preferences = ServiceLocator.Instance
        .require(ISharedPreferencesService::class.java)
    private val bus = ServiceLocator.Instance
        .require(Bus::class.java)

    /**
     * Preferences are written only after encryption succeeds. On a caught failure nothing is
     * written, and the caller sees a normal return; only bus listeners learn of the failure.
     */
    override fun storeToken(key: String, value: String) {
        try {
            keystoreService.createKey(key)
            val encryptedToken = keystoreService.encrypt(key, value)
            preferences.putString(key, encryptedToken)
        } catch (e: NoSuchAlgorithmException) {
            bus.post(SecureTokenException("NoSuchAlgorithmException"))
        } catch (e: InvalidKeyException) {
            bus.post(SecureTokenException("InvalidKeyException"))
        } catch (e: InvalidAlgorithmParameterException) {
            bus.post(SecureTokenException("InvalidAlgorithmParameterException"))
        } catch (e: NoSuchProviderException) {
            bus.post(SecureTokenException("NoSuchProviderException"))
        } catch (e: BadPaddingException) {
            bus.post(SecureTokenException("BadPaddingException"))
        } catch (e: IllegalBlockSizeException) {
            bus.post(SecureTokenException("IllegalBlockSizeException"))
        } catch (e: NoSuchPaddingException) {
            bus.post(SecureTokenException("NoSuchPaddingException"))
        }
    }

    /**
     * Returns null both when nothing is stored under key and when decryption fails with a caught
     * exception, so callers cannot tell the two apart without listening on the bus. Any exception
     * outside the caught list propagates.
     */
    override fun get(key: String): String? {
        try {
            val encrypted = this.preferences[key] ?: return null
            return keystoreService.decrypt(key, encrypted)
        } catch (e: NoSuchAlgorithmException) {
            bus.post(SecureTokenException("NoSuchAlgorithmException"))
        } catch (e: NoSuchPaddingException) {
            bus.post(SecureTokenException("NoSuchPaddingException"))
        } catch (e: InvalidKeyException) {
            bus.post(SecureTokenException("InvalidKeyException"))
        } catch (e: BadPaddingException) {
            bus.post(SecureTokenException("BadPaddingException"))
        } catch (e: IllegalBlockSizeException) {
            bus.post(SecureTokenException("IllegalBlockSizeException"))
        }

        return null
    }

    /**
     * Deletes only the stored ciphertext; the keystore key with the same alias is not touched
     * here.
     */
    override fun removeToken(key: String) {
        this.preferences.remove(key)
    }

}
