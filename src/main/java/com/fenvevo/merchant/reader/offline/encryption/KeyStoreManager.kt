/*
 * Wraps and unwraps a random 32-byte database key with an AES-GCM key held in the Android
 * keystore. Callers first ensure the alias exists through isKeyAvailable and generateKeyStoreKey.
 * generateEncryptedKey then returns the wrapped key and its IV as Base64 strings for storage, and
 * getDecryptedSqlCipherKey reverses this from that stored pair. deleteKeyStoreEntry drops the
 * alias so that a fresh keystore key can be generated.
 */
package com.fenvevo.merchant.reader.offline.encryption

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.fenvevo.android.logging.Log
import java.security.KeyStore
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.inject.Inject

/**
 * AndroidKeystore-backed key operations used by SqlCipherKeyManager.
 * The secret key never leaves the Keystore; only its internal reference is accessed internally.
 */
class KeyStoreManager @Inject constructor(
    private val keyStore: KeyStore,
) {

    // AES-GCM block mode
    private val ENCRYPTION_BLOCK_MODE = "GCM"

    // No padding
    private val ENCRYPTION_PADDING = KeyProperties.ENCRYPTION_PADDING_NONE

    // Authentication tag length for AES-GCM
    private val GCM_TAG_LENGTH = 128

    /**
     * The non-null cast throws if no entry exists under the alias or it is not a secret-key entry,
     * rather than returning null.
     */
    private fun getSecretKey(keyAlias: String): SecretKey {
        val secretKeyEntry = keyStore.getEntry(keyAlias, null) as KeyStore.SecretKeyEntry
        return secretKeyEntry.secretKey
    }

    fun isKeyAvailable(keyAlias: String): Boolean = keyStore.containsAlias(keyAlias)

    fun generateKeyStoreKey(keyAlias: String) {
        Log.d("generateKeyStoreKey")
        val keyGenerator = KeyGenerator.getInstance(
            KeyProperties.KEY_ALGORITHM_AES,
            "AndroidKeyStore",
        )
        val parameterSpec = KeyGenParameterSpec.Builder(
            keyAlias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
        )
            .setBlockModes(ENCRYPTION_BLOCK_MODE)
            .setEncryptionPaddings(ENCRYPTION_PADDING)
            .build()

        // The generated key stays inside the keystore; only the alias is used to reach it later.
        keyGenerator.init(parameterSpec)
        keyGenerator.generateKey()
    }

    fun generateEncryptedKey(keyAlias: String): EncryptedKeyData {
        val secretKey = getSecretKey(keyAlias)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // No IV is supplied, so the provider picks a fresh random one, read back after encryption.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey)

        // These 32 random bytes are the actual SQLCipher database key.
        val rawKey = ByteArray(32).also { SecureRandom().nextBytes(it) }

        // With a 128-bit tag, the 32-byte key becomes 48 bytes: ciphertext followed by the 16-byte
        // tag.
        val encryptedKeyRaw = cipher.doFinal(rawKey)
        val ivRaw = cipher.iv

        // Wipes the plaintext key from this array once it has been wrapped.
        rawKey.fill(0)

        val encryptedKey = Base64.encodeToString(encryptedKeyRaw, Base64.NO_WRAP)
        val iv = Base64.encodeToString(ivRaw, Base64.NO_WRAP)

        return EncryptedKeyData(
            encryptedKey = encryptedKey,
            iv = iv,
        )
    }

    fun getDecryptedSqlCipherKey(keyAlias: String, key: String, iv: String): ByteArray {
        // Malformed Base64 makes decode throw IllegalArgumentException, one of the types
        // SqlCipherKeyManager recovers from.
        val encryptedKeyRaw = Base64.decode(key, Base64.NO_WRAP)
        val ivRaw = Base64.decode(iv, Base64.NO_WRAP)

        val secretKey = getSecretKey(keyAlias)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // The tag length must match the 128-bit tag produced at encryption, or authentication
        // fails.
        val spec = GCMParameterSpec(GCM_TAG_LENGTH, ivRaw)

        cipher.init(Cipher.DECRYPT_MODE, secretKey, spec)

        // A wrong key, IV or ciphertext makes GCM authentication fail here with a
        // GeneralSecurityException instead of returning wrong bytes.
        return cipher.doFinal(encryptedKeyRaw)
    }

    fun deleteKeyStoreEntry(keyAlias: String) {
        // Failures are only logged, so callers continue as if the entry were gone.
        runCatching {
            if (keyStore.containsAlias(keyAlias)) {
                keyStore.deleteEntry(keyAlias)
            }
        }.onFailure { throwable ->
            Log.d("Failed to delete keystore entry for alias=$keyAlias: ${throwable.message}")
        }
    }
}
