/*
 * Wires the offline reader feature into Hilt. The interface bindings map implementations to their
 * contracts, some as singletons, and the companion provides the encrypted Room database and the
 * Android keystore. Building the database runs in a fixed order: delete the database under the
 * unencrypted name, load the SQLCipher native library, run the rekey migration on the encrypted
 * file, then build Room with the SQLCipher open-helper factory from SqlCipherKeyManager. Any
 * throwable yields a null database with the initialized flag set false, so consumers of
 * SumUpAppDatabase? must handle its absence.
 */
package com.fenvevo.merchant.reader.offline.di

import android.content.Context
import androidx.room.Room
import com.fenvevo.android.logging.Log
import com.fenvevo.contract.offline.controller.OfflineTransactionsControllerContract
import com.fenvevo.merchant.reader.offline.OfflinePreferencesManager
import com.fenvevo.merchant.reader.offline.controller.OfflineTransactionsController
import com.fenvevo.merchant.reader.offline.encryption.OfflineDatabaseRekeyMigration
import com.fenvevo.merchant.reader.offline.encryption.SqlCipherDatabaseGateway
import com.fenvevo.merchant.reader.offline.encryption.SqlCipherDatabaseGatewayImpl
import com.fenvevo.merchant.reader.offline.encryption.SqlCipherKeyManager
import com.fenvevo.merchant.reader.offline.limits.data.OfflineLimitsDataSourceImpl
import com.fenvevo.merchant.reader.offline.limits.domain.contracts.OfflineLimitsDataSource
import com.fenvevo.merchant.reader.offline.network.api.healthcheck.OfflineHealthCheckRepository
import com.fenvevo.merchant.reader.offline.network.api.healthcheck.OfflineHealthCheckRepositoryImpl
import com.fenvevo.merchant.reader.offline.network.api.limits.OfflineSecurityPatchRepository
import com.fenvevo.merchant.reader.offline.network.api.limits.OfflineSecurityPatchRepositoryImpl
import com.fenvevo.merchant.reader.offline.network.api.upload.OfflineTransactionsUploadApi
import com.fenvevo.merchant.reader.offline.network.api.upload.OfflineTransactionsUploadRepository
import com.fenvevo.merchant.reader.offline.session.data.OfflineSessionRepositoryImpl
import com.fenvevo.merchant.reader.offline.session.domain.contracts.OfflineSessionRepository
import com.fenvevo.merchant.reader.offline.storage.OfflineDatabaseStorageManager
import com.fenvevo.merchant.reader.offline.storage.OfflineStorageManager
import com.fenvevo.merchant.reader.offline.storage.SumUpAppDatabase
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.KeyStore
import javax.inject.Singleton

@Module
interface HiltReaderOfflineModule {
    @Binds
    @Singleton
    fun bindOfflineTransactionsController(
        offlineTransactionsController: OfflineTransactionsController,
    ): OfflineTransactionsControllerContract

    /**
     * This binding has no scope of its own, so whether injections share one instance depends only
     * on how OfflineSessionRepositoryImpl is annotated; the same holds for the other unscoped
     * bindings below.
     */
    @Binds
    fun bindOfflineSessionRepository(
        offlineSessionRepository: OfflineSessionRepositoryImpl,
    ): OfflineSessionRepository

    @Binds
    @Singleton
    fun bindOfflineSecurityPatchRepository(
        offlineLimitsRepositoryImpl: OfflineSecurityPatchRepositoryImpl,
    ): OfflineSecurityPatchRepository

    @Binds
    fun bindOfflineTransactionsUploadApi(offlineTransactionsUploadApi: OfflineTransactionsUploadRepository): OfflineTransactionsUploadApi

    @Binds
    fun bindOfflineHealthCheckRepository(offlineHealthCheckRepository: OfflineHealthCheckRepositoryImpl): OfflineHealthCheckRepository

    @Binds
    fun bindOfflineLimitsDataSource(offlineLimitsDataSource: OfflineLimitsDataSourceImpl): OfflineLimitsDataSource

    @Binds
    @Singleton
    fun bindOfflineStorageModule(offlineResponsesStorageManager: OfflineDatabaseStorageManager): OfflineStorageManager

    @Binds
    @Singleton
    fun bindSqlCipherDatabaseGateway(
        gateway: SqlCipherDatabaseGatewayImpl,
    ): SqlCipherDatabaseGateway

    companion object {

        /**
         * Base name only; the file actually opened appends "-encrypted", matching the name the
         * migration and key manager use.
         */
        private const val OFFLINE_TRANSACTIONS_DATABASE = "offline-transaction-db"
        private const val SQLCIPHER_LIBRARY = "sqlcipher"

        @Singleton
        @Provides
        fun provideRoomDatabase(
            @ApplicationContext context: Context,
            sqlCipherKeyManager: SqlCipherKeyManager,
            offlinePreferencesManager: OfflinePreferencesManager,
            offlineDatabaseRekeyMigration: OfflineDatabaseRekeyMigration,
        ): SumUpAppDatabase? = try {
                // Removes any database stored under the plain name on every provision; the
                // encrypted file has a different name and is not touched here.
                context.deleteDatabase(OFFLINE_TRANSACTIONS_DATABASE)
                // The native library must be loaded before the migration, because the migration
                // opens the file through SQLCipher.
                System.loadLibrary(SQLCIPHER_LIBRARY)

                // Migrate a legacy zero-keyed database to the real key before opening it.
                offlineDatabaseRekeyMigration.rekeyLegacyDatabaseIfNeeded()

                // Resolves to "offline-transaction-db-encrypted" inside the app's database
                // directory.
                val dbFile = context.getDatabasePath("$OFFLINE_TRANSACTIONS_DATABASE-encrypted")

                Room.databaseBuilder(
                    context,
                    SumUpAppDatabase::class.java,
                    dbFile.absolutePath,
                )
                    .openHelperFactory(sqlCipherKeyManager.getSupportFactory())
                    .build()
                    .also {
                        // Room opens the file lazily, so this flag records that construction
                        // succeeded, not that the file has been read.
                        offlinePreferencesManager.setOfflineDatabaseInitialized(true)
                    }
            } catch (
                @Suppress("TooGenericExceptionCaught")
                throwable: Throwable,
            ) {
                Log.e("Failed to initialize offline database: ${throwable.cause}", throwable)
                throwable.printStackTrace()
                offlinePreferencesManager.setOfflineDatabaseInitialized(false)
                // Because the provider is a singleton, this null is what every injection of the
                // database receives for the process lifetime.
                null
            }

        @Provides
        @Singleton
        fun provideAndroidKeyStore(): KeyStore = KeyStore.getInstance("AndroidKeyStore").apply {
            // The AndroidKeyStore provider must be loaded before it can be queried; it takes no
            // stream or password.
            load(null)
        }
    }
}
