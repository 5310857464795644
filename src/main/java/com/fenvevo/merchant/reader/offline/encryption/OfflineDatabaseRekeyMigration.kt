/*
 * Moves the encrypted offline database onto the keystore-wrapped key once, before Room opens it.
 * It returns early when the persisted completion flag is set. Otherwise it probes the file first
 * with the real key and then with 32 zero bytes through the gateway, rekeys when only the zero key
 * works, and deletes the file when neither key works or a step throws. Every terminal outcome
 * marks completion and emits an observability event; only a failure to unwrap the real key leaves
 * the flag unset, so the next startup tries again.
 */
package com.fenvevo.merchant.reader.offline.encryption

import android.content.Context
import com.fenvevo.android.logging.Log
import com.fenvevo.contract.offline.OfflineObservabilityContract
import com.fenvevo.contract.offline.OfflineObservabilityEvent
import com.fenvevo.contract.offline.OfflineObservabilityEvent.OfflineDatabaseRekeyMigration.Outcome
import com.fenvevo.contract.offline.data.OfflineLocalDataStoreContract
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Migrates an existing offline database that was keyed with the legacy zero key to a random key
 * stored encrypted in [OfflineLocalDataStoreContract].
 *
 * Runs before Room opens the database.
 */
@Singleton
class OfflineDatabaseRekeyMigration @Inject constructor(
    @ApplicationContext private val context: Context,
    private val sqlCipherKeyManager: SqlCipherKeyManager,
    private val localDataStore: OfflineLocalDataStoreContract,
    private val databaseGateway: SqlCipherDatabaseGateway,
    private val observability: OfflineObservabilityContract,
) {
    fun rekeyLegacyDatabaseIfNeeded() {
        // The flag lives in the local data store, so once set the check is skipped on every later
        // startup.
        if (localDataStore.getBoolean(KEY_REKEY_MIGRATION_COMPLETED, false)) {
            return
        }

        // Must be the same file Room opens, including the "-encrypted" suffix.
        val dbFile = context.getDatabasePath(OFFLINE_DATABASE_NAME)

        if (!dbFile.exists()) {
            Log.d("OfflineDbRekeyMigration: no existing DB file; nothing to migrate")
            completeWith(Outcome.NO_LEGACY_DB)

            return
        }

        // Unwrapping can fail if the keystore entry or stored key material is broken.
        val realKey: ByteArray = try {
            sqlCipherKeyManager.getDecryptedKey()
        } catch (throwable: Exception) {
            Log.e("OfflineDbRekeyMigration: could not unwrap real key; deferring migration", throwable)
            track(Outcome.KEY_UNWRAP_FAILED, throwable)
            return // do NOT mark completed — retry on next startup
        }

        try {
            // Legacy databases were keyed with 32 zero bytes.
            val zeroKey = ByteArray(32)
            // The real key is probed first, so a file already on the real key is recognised and
            // never rekeyed again.
            when {
                databaseGateway.canOpen(dbFile, realKey) -> {
                    Log.d("OfflineDbRekeyMigration: DB already keyed with real key")
                    completeWith(Outcome.ALREADY_MIGRATED)
                }

                databaseGateway.canOpen(dbFile, zeroKey) -> {
                    Log.d("OfflineDbRekeyMigration: rekeying legacy zero-keyed DB")

                    // Re-encrypts the file in place from the zero key to the real key; if this
                    // throws, the outer catch deletes the file.
                    databaseGateway.rekey(
                        dbFile,
                        zeroKey,
                        realKey,
                    )

                    Log.d("OfflineDbRekeyMigration: rekey complete")

                    completeWith(Outcome.REKEYED)
                }

                else -> {
                    // File exists but opens with neither key; delete it.
                    Log.e("OfflineDbRekeyMigration: DB opens with neither real nor zero key; deleting")
                    // After deletion Room starts with a fresh empty database under the real key.
                    context.deleteDatabase(OFFLINE_DATABASE_NAME)
                    completeWith(Outcome.DB_UNREADABLE_DELETED)
                }
            }
        } catch (throwable: Exception) {
            Log.e("OfflineDbRekeyMigration: migration failed unexpectedly; deleting DB", throwable)
            // Wrapped so a failing delete still reaches completeWith and the flag is set.
            runCatching { context.deleteDatabase(OFFLINE_DATABASE_NAME) }
            completeWith(Outcome.REKEY_FAILED_DELETED, throwable)
        }
    }

    /**
     * Marks completion before tracking; tracking cannot undo it because track swallows its own
     * failures.
     */
    private fun completeWith(outcome: Outcome, throwable: Throwable? = null) {
        markCompleted()
        track(outcome, throwable)
    }

    // Tracking failures are ignored.
    private fun track(outcome: Outcome, throwable: Throwable? = null) {
        runCatching {
            observability.trackOfflineDatabaseRekeyMigration(
                OfflineObservabilityEvent.OfflineDatabaseRekeyMigration(outcome, throwable),
            )
        }
    }

    private companion object {
        const val OFFLINE_DATABASE_NAME = "offline-transaction-db-encrypted"
        /**
         * Key name for the persisted boolean checked at the start of the migration.
         */
        const val KEY_REKEY_MIGRATION_COMPLETED = "reader.offline_db_rekey_v1_completed"
    }

    private fun markCompleted() {
        localDataStore.putBoolean(KEY_REKEY_MIGRATION_COMPLETED, true)
    }
}
