/*
 * Owns the SQLCipher database key: a random key wrapped by a keystore AES key, with the Base64
 * ciphertext and IV kept as two strings in the local data store. Construction ensures the keystore
 * alias exists and regenerates the wrapped pair when either string is missing or empty.
 * getSupportFactory unwraps the key into a SQLCipher open-helper factory. On a keystore or
 * decoding failure it wipes both strings, the keystore entry and the encrypted database file, then
 * generates new material and retries once, rethrowing if the retry also fails. The rekey migration
 * reuses getDecryptedKey.
 */
package com.fenvevo.merchant.reader.offline.encryption

import android.content.Context
import com.fenvevo.android.logging.Log
import com.fenvevo.contract.offline.OfflineObservabilityContract
import com.fenvevo.contract.offline.OfflineObservabilityEvent
import com.fenvevo.contract.offline.data.OfflineLocalDataStoreContract
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.GeneralSecurityException
import javax.inject.Inject
import javax.inject.Singleton
import net.zetetic.database.sqlcipher.SupportOpenHelperFactory

@Singleton
class SqlCipherKeyManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val localDataStore: OfflineLocalDataStoreContract,
    private val keyStoreManager: KeyStoreManager,
    private val offlineObservabilityContract: OfflineObservabilityContract,
) {
    /**
     * Keystore alias of the wrapping key; the two names below are data store keys for the wrapped
     * pair.
     */
    private val sqlCipherKeyStoreKey = "sqlcipher_keystore_key"
    private val encryptedKeyPreference = "encrypted_key"
    private val ivPreference = "encryption_iv"

    /**
     * Runs once per singleton instance, so key material exists before the migration or Room asks
     * for it.
     */
    init {
        initialize()
    }

    private fun initialize() {
        Log.d("initialize SqlCipherKeyManager")
        generateKeystoreKeyIfNeeded()
        // If SQLCipher key material is incomplete/missing (not just "keystore alias missing"),
        // clear any partial values and regenerate from scratch for a consistent pair.
        if (shouldGenerateEncryptedKeyMaterial()) {
            // Drops a half-present pair first so the ciphertext and IV always come from the same
            // generation.
            clearIncompleteEncryptedKeyMaterial()
            generateAndEncryptSqlCipherKey()
        }
    }

    /**
     * If only the alias is missing, a new keystore key is created while the old wrapped pair
     * stays; unwrapping then fails and getSupportFactory's recovery resets everything.
     */
    private fun generateKeystoreKeyIfNeeded() {
        Log.d("generateKeystoreKeyIfNeeded")
        if (!keyStoreManager.isKeyAvailable(sqlCipherKeyStoreKey)) {
            Log.d("generateKeystoreKeyIfNeeded - key not available")
            keyStoreManager.generateKeyStoreKey(sqlCipherKeyStoreKey)
        }
    }

    private fun shouldGenerateEncryptedKeyMaterial(): Boolean {
        val encryptedKey = localDataStore.getString(encryptedKeyPreference, null)
        val iv = localDataStore.getString(ivPreference, null)

        // Either value missing forces both to be regenerated; for example, a stored IV with an
        // empty ciphertext still counts as missing.
        return encryptedKey.isNullOrEmpty() || iv.isNullOrEmpty()
    }

    private fun clearIncompleteEncryptedKeyMaterial() {
        if (localDataStore.contains(encryptedKeyPreference) || localDataStore.contains(ivPreference)) {
            localDataStore.remove(encryptedKeyPreference, ivPreference)
        }
    }

    /**
     * Requires the keystore alias to exist, since generateEncryptedKey reads the key under it.
     */
    private fun generateAndEncryptSqlCipherKey() {
        Log.d("generateAndEncryptSqlCipherKey")

        val encryptedKeyData = keyStoreManager.generateEncryptedKey(sqlCipherKeyStoreKey)

        localDataStore.apply {
            putString(encryptedKeyPreference, encryptedKeyData.encryptedKey)
            putString(ivPreference, encryptedKeyData.iv)
        }
    }

    /**
     * Unwraps the random DB key from AndroidKeyStore.
     */
    internal fun getDecryptedKey(): ByteArray {
        val encryptedKey = localDataStore.getString(encryptedKeyPreference, null) ?: ""
        val iv = localDataStore.getString(ivPreference, null) ?: ""
        // Missing values are not checked here; any failure surfaces from the keystore manager's
        // decode or decrypt.
        return keyStoreManager.getDecryptedSqlCipherKey(sqlCipherKeyStoreKey, encryptedKey, iv)
    }

    /**
     * Unwraps the persisted key, resetting encrypted material, keystore entry, and DB file on failure.
     */
    fun getSupportFactory(): SupportOpenHelperFactory {
        return buildSupportFactory(recoveryAttempted = false)
    }

    /**
     * The flag limits the work to two attempts: the first call and one retry after recovery.
     */
    private fun buildSupportFactory(recoveryAttempted: Boolean): SupportOpenHelperFactory {
        return try {
            SupportOpenHelperFactory(getDecryptedKey())
        } catch (
            @Suppress("TooGenericExceptionCaught")
            throwable: Exception,
        ) {
            // Only keystore and decoding failures trigger recovery; any other exception propagates
            // unchanged.
            when (throwable) {
                is GeneralSecurityException, is IllegalArgumentException -> {
                    recoverFromDecryptFailure(throwable, recoveryAttempted)
                }
                else -> throw throwable
            }
        }
    }

    private fun recoverFromDecryptFailure(
        throwable: Exception,
        recoveryAttempted: Boolean,
    ): SupportOpenHelperFactory {
        // A second failure after a reset is rethrown, so the database provider catches it and
        // returns null.
        if (recoveryAttempted) {
            throw throwable
        }
        Log.e("SQLCipher key unwrap failed; resetting key material and encrypted database", throwable)
        recoverSqlCipherKeyMaterial(recoveryCause = throwable)
        return buildSupportFactory(recoveryAttempted = true)
    }

    private fun recoverSqlCipherKeyMaterial(recoveryCause: Throwable) {
        // Reports the original cause before any material is wiped.
        offlineObservabilityContract.trackSqlCipherKeyMaterialRecovery(
            OfflineObservabilityEvent.SqlCipherKeyMaterialRecoveryFailure(throwable = recoveryCause)
        )

        localDataStore.apply {
            remove(encryptedKeyPreference, ivPreference)
        }
        // Deleting the alias ensures generateKeystoreKeyIfNeeded below creates a new wrapping key
        // rather than reusing the failing one.
        keyStoreManager.deleteKeyStoreEntry(sqlCipherKeyStoreKey)
        // Old database bytes cannot open with newly generated key material.
        context.deleteDatabase("offline-transaction-db-encrypted")
        // A new alias first, then a new wrapped pair under it, so the retry can unwrap the key.
        generateKeystoreKeyIfNeeded()
        generateAndEncryptSqlCipherKey()
    }
}
