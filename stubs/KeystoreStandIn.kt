/*
 * Stand-in for the device's Android Keystore, which Robolectric lacks and the
 * EncryptedSharedPreferences of SesiStore and AkunStore need: a provider "AndroidKeyStore" with an
 * in-memory KeyStore of secret keys by alias, and a KeyGenerator "AES" that keeps a random key of
 * the KeyGenParameterSpec's size under its alias. The tests' Application registers it.
 */
package com.mitenia.stubs

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

class KeystoreStandIn : Provider("AndroidKeyStore", "1.0", "In-memory Android Keystore stand-in") {
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", Generator::class.java.name)
    }

    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineContainsAlias(alias: String) = alias in keys
        override fun engineIsKeyEntry(alias: String) = alias in keys
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineAliases() = Collections.enumeration(keys.keys)
        override fun engineSize() = keys.size
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<Certificate>?) {
            keys[alias] = key as SecretKey
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<Certificate>?) = secretKeysOnly()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = secretKeysOnly()
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) {}
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        private fun secretKeysOnly(): Nothing = throw UnsupportedOperationException("secret keys only")
    }

    class Generator : KeyGeneratorSpi() {
        private var spec: KeyGenParameterSpec? = null

        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            spec = params as? KeyGenParameterSpec
                ?: throw InvalidAlgorithmParameterException("needs a KeyGenParameterSpec, got $params")
        }
        override fun engineInit(random: SecureRandom?) = throw InvalidAlgorithmParameterException("needs a spec")
        override fun engineInit(keysize: Int, random: SecureRandom?) = engineInit(random)

        override fun engineGenerateKey(): SecretKey {
            val s = checkNotNull(spec) { "not initialised" }
            // The key is a SecretKeySpec whose raw bytes can be read, and the spec's purposes,
            // block modes and paddings are ignored. In the Android Keystore, keys don't expose
            // their bytes and serve only the uses the spec allows.
            val key = SecretKeySpec(ByteArray(s.keySize / 8).also { SecureRandom().nextBytes(it) }, "AES")
            keys[s.keystoreAlias] = key
            return key
        }
    }

    companion object {
        val keys: MutableMap<String, SecretKey> = ConcurrentHashMap()
    }
}
