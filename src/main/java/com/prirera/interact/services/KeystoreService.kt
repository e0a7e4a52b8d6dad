/*
 * Creates RSA key pairs in the Android Keystore under a caller-chosen alias and uses them to
 * encrypt and decrypt strings. createKey must run for an alias before the other methods can use
 * it. encrypt then loads that alias's public key from its certificate, and decrypt loads the
 * private key, each with a fresh RSA/PKCS1 cipher. Ciphertext is unwrapped Base64 of the raw RSA
 * block, and plaintext is UTF-8 on both sides. Key lookups swallow every exception and return
 * null, which the public methods turn into InvalidKeyException.
 */
package com.prirera.interact.services

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64

import com.prirera.interact.interfaces.IKeystoreService

import java.math.BigInteger
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PrivateKey
import java.security.PublicKey
import java.security.spec.RSAKeyGenParameterSpec
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.security.auth.x500.X500Principal

class KeystoreService : BaseAppContextService(), IKeystoreService {

    // region IKeystoreService implementation
    override fun createKey(alias: String?) {
        // A null or empty alias is rejected before the keystore is touched, which also makes the
        // non-null assertion below hold.
        if (alias.isNullOrEmpty()) {
            throw IllegalArgumentException("Invalid alias")
        }
        createKeyPair(alias!!)
    }

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, BadPaddingException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    override fun decrypt(alias: String, ciphertext: String): String {
        // An unknown alias, or any keystore failure, reaches the caller only as this
        // InvalidKeyException, and the original cause is lost.
        val key = loadPrivateKey(alias) ?: throw InvalidKeyException("Key not found")
        val cipher = createCipher()
        cipher.init(Cipher.DECRYPT_MODE, key)
        // Input must be NO_WRAP Base64 as produced by encrypt. For a 2048-bit key it decodes to
        // one 256-byte block.
        val textBytes = Base64.decode(ciphertext, Base64.NO_WRAP)
        val cipheredBytes = cipher.doFinal(textBytes)
        return String(cipheredBytes, Charsets.UTF_8)
    }

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, BadPaddingException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    override fun encrypt(alias: String, plaintext: String): String {
        val key = loadPublicKey(alias) ?: throw InvalidKeyException("Key not found")
        val cipher = createCipher()
        cipher.init(Cipher.ENCRYPT_MODE, key)
        // PKCS#1 v1.5 padding uses 11 bytes of the 256-byte block, so at most 245 UTF-8 bytes fit.
        // A 250-character ASCII string is too long for doFinal.
        val cipheredBytes = cipher.doFinal(plaintext.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(cipheredBytes, Base64.NO_WRAP)
    }

    // endregion

    // region Helper methods

    private fun loadPrivateKey(alias: String): PrivateKey? {
        try {
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)
            // For an unknown alias getKey returns null and the cast throws, so the catch turns
            // that into a null result too.
            return keyStore.getKey(alias, null) as PrivateKey
        } catch(ignored: Exception) { }
        return null
    }

    private fun loadPublicKey(alias: String): PublicKey? {
        try {
            val  keyStore = KeyStore.getInstance("AndroidKeyStore")
            keyStore.load(null)
            // The public key is read from the certificate generated with the pair. A missing
            // certificate makes this dereference throw, which the catch absorbs.
            return (keyStore.getCertificate(alias)).publicKey
        } catch(ignored: Exception) { }
        return null
    }

    private fun setDefaultLocale(locale: Locale) {
        Locale.setDefault(locale)
    }

    private fun setEnglishLocale() {
        setDefaultLocale(Locale.ENGLISH)
    }

    private fun createKeyPair(alias: String) {
        // The previous default is saved so the finally block restores it even when generation
        // throws.
        val oldLocale = Locale.getDefault()
        setEnglishLocale()

        try {
            val start = GregorianCalendar()
            val end = GregorianCalendar()
            // The certificate is valid from now until one year from now.
            end.add(Calendar.YEAR, 1)
            val kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore")
            val builder = KeyGenParameterSpec.Builder(
                    alias,
                    KeyProperties.PURPOSE_DECRYPT or KeyProperties.PURPOSE_ENCRYPT)
                    .setCertificateSubject(X500Principal("CN=$alias"))
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .setCertificateSerialNumber(BigInteger.valueOf(Math.abs(alias.hashCode()).toLong()))
                    .setCertificateNotBefore(start.time)
                    .setCertificateNotAfter(end.time)
                    .setAlgorithmParameterSpec(RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(false)
            kpg.initialize(builder.build())
            // The provider stores the pair under the alias as it generates it, so the returned
            // pair is not kept.
            kpg.generateKeyPair()
        } catch (exception: NoSuchProviderException) {
            // These three checked failures are rethrown unchecked. Any other exception propagates
            // unchanged.
            throw RuntimeException(exception)
        } catch (exception: NoSuchAlgorithmException) {
            throw RuntimeException(exception)
        } catch (exception: InvalidAlgorithmParameterException) {
            throw RuntimeException(exception)
        } finally {
            setDefaultLocale(oldLocale)
        }
    }

    // endregion

    companion object {
        /**
         * The padding matches the PKCS1 encryption padding set at key generation. Each call builds
         * a new Cipher, so encrypt and decrypt share no cipher state.
         */
        @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
        private fun createCipher(): Cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding")
    }
}
