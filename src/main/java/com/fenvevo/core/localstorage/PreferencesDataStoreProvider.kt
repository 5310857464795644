package com.fenvevo.core.localstorage

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.SharedPreferencesMigration
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

class PreferencesDataStoreProvider @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    /**
     * Provides an instance of [PreferencesDataStore]
     *
     * Notes:
     * - If your module is using DI and [PreferencesDataStore] is bound against a single implementation:
     * ```
     * // Example with Hilt. `dataStoreName` is unique to the DataStore
     * (backed by a file with `dataStoreName`.)
     * In case of migration, check that specified keys exist in the SharedPreferences.

     * @Provides @Singleton fun providePrefDataStore(storageProvider: PreferencesDataStoreProvider): PreferencesDataStore
     *      =  storageProvider.provide("dataStoreName")
     * ```
     * - Using a [CoroutineScope] is necessary having direct influence over the coroutine scope in which the DataStore
     * coroutines run. All operations including reads, writes, transformations, etc. in the DataStore instance run in this scope.
     * By default the scope runs on Dispatchers.IO with a SupervisorJob().
     */
    fun provide(
        filename: String,
        initializationStrategy: InitializationStrategy = InitializationStrategy.Default,
        scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
    ): PreferencesDataStore {
        // Each call builds a new storage with its own DataStore, which is why a single shared
        // binding per filename is needed.
        return PreferencesDataStoreStorage(
            context = context,
            filename = filename,
            initializationStrategy = initializationStrategy,
            scope = scope,
        )
    }

    /**
     * Retro-compatibility strategy to migrate from SharedPreferences to DataStore
     *
     * In case of migration, check that specified keys in the [keysToMigrate] set exist in the SharedPreferences.
     *
     * @param sharedPreferencesName SharedPreferences name that use android.content.Context.getSharedPreferences
     * @param keysToMigrate The keys of preferences that should be migrated from SharedPreferences. All keys if not specified.
     */
    sealed interface InitializationStrategy {

        data object Default : InitializationStrategy

        /**
         * Migrated keys are removed from the SharedPreferences once the first read has copied
         * them.
         */
        data class Migration(
            val sharedPreferencesName: String,
            val keysToMigrate: Set<String> = ALL_KEYS,
        ) : InitializationStrategy
    }

    /**
     * Handles storage with Jetpack Datastore Preferences
     */
    class PreferencesDataStoreStorage(
        val context: Context,
        val filename: String,
        private val initializationStrategy: InitializationStrategy = InitializationStrategy.Default,
        private val scope: CoroutineScope,
    ) : PreferencesDataStore {

        /**
         * Built on first use, so nothing touches disk until a method runs. DataStore allows only
         * one active instance per file in a process, so two storages with the same filename fail
         * once both are used.
         */
        private val dataStore: DataStore<Preferences> by lazy {
            // An unreadable file is replaced with empty preferences, so corrupt data is dropped
            // rather than surfaced as an error.
            PreferenceDataStoreFactory.create(
                corruptionHandler = ReplaceFileCorruptionHandler(produceNewData = { emptyPreferences() }),
                migrations = when (initializationStrategy) {
                    is InitializationStrategy.Migration ->
                        listOf(
                            SharedPreferencesMigration(
                                context,
                                initializationStrategy.sharedPreferencesName,
                                initializationStrategy.keysToMigrate,
                            ),
                        )

                    // No migration runs, so the store starts from whatever its file already holds.
                    InitializationStrategy.Default -> emptyList()
                },
                scope = scope,
            ) { context.preferencesDataStoreFile(filename) }
        }

        /**
         * Removes every entry in one write, including migrated keys.
         */
        override suspend fun clear() {
            dataStore.edit { it.clear() }
        }

        override suspend fun contains(key: String) =
            dataStore.data.firstOrNull()?.let {
                // An entry written by any of the five put overloads counts as present.
                it.contains(stringPreferencesKey(key)) ||
                    it.contains(intPreferencesKey(key)) ||
                    it.contains(longPreferencesKey(key)) ||
                    it.contains(floatPreferencesKey(key)) ||
                    it.contains(booleanPreferencesKey(key))
            } ?: false

        /**
         * Keys are matched by name only, so reading a key stored under another type fails with a
         * ClassCastException instead of returning the default.
         */
        override suspend fun getBoolean(key: String, defaultValue: Boolean): Boolean =
            dataStore.data.firstOrNull()?.get(booleanPreferencesKey(key)) ?: defaultValue

        override fun getBooleanAsFlow(key: String, defaultValue: Boolean): Flow<Boolean> {
            // Emits on every change to any key, so the same value can repeat.
            return dataStore.data.map {
                it.get(booleanPreferencesKey(key)) ?: defaultValue
            }
        }

        override suspend fun getFloat(key: String, defaultValue: Float): Float =
            dataStore.data.firstOrNull()?.get(floatPreferencesKey(key)) ?: defaultValue

        override fun getFloatAsFlow(key: String, defaultValue: Float): Flow<Float> {
            return dataStore.data.map {
                it.get(floatPreferencesKey(key)) ?: defaultValue
            }
        }

        override suspend fun getInt(key: String, defaultValue: Int): Int =
            dataStore.data.firstOrNull()?.get(intPreferencesKey(key)) ?: defaultValue

        override fun getIntAsFlow(key: String, defaultValue: Int): Flow<Int> {
            return dataStore.data.map {
                it.get(intPreferencesKey(key)) ?: defaultValue
            }
        }

        override suspend fun getLong(key: String, defaultValue: Long): Long =
            dataStore.data.firstOrNull()?.get(longPreferencesKey(key)) ?: defaultValue

        override fun getLongAsFlow(key: String, defaultValue: Long): Flow<Long> {
            return dataStore.data.map {
                it.get(longPreferencesKey(key)) ?: defaultValue
            }
        }

        /**
         * There is no default, so a missing key gives null.
         */
        override suspend fun getString(key: String): String? =
            dataStore.data.firstOrNull()?.get(stringPreferencesKey(key))

        override fun getStringAsFlow(key: String): Flow<String?> {
            return dataStore.data.map {
                it.get(stringPreferencesKey(key))
            }
        }

        /**
         * Gives names of entries of every type, or an empty set when nothing is stored.
         */
        override suspend fun keys(): Set<String> = dataStore.data.firstOrNull()?.let { prefs ->
            prefs.asMap().map { it.key.name }.toSet()
        } ?: setOf()

        /**
         * Each put is a separate atomic write to disk, so several values written together cost
         * several writes.
         */
        override suspend fun put(key: String, value: Long) {
            dataStore.edit { it[longPreferencesKey(key)] = value }
        }

        override suspend fun put(key: String, value: Int) {
            dataStore.edit { it[intPreferencesKey(key)] = value }
        }

        override suspend fun put(key: String, value: Float) {
            dataStore.edit { it[floatPreferencesKey(key)] = value }
        }

        override suspend fun put(key: String, value: Boolean) {
            dataStore.edit { it[booleanPreferencesKey(key)] = value }
        }

        override suspend fun put(key: String, value: String) {
            dataStore.edit { it[stringPreferencesKey(key)] = value }
        }

        override suspend fun remove(key: String) {
            // Preference keys are matched by name, so this removes the entry whatever its type
            dataStore.edit { it.remove(stringPreferencesKey(key)) }
        }
    }
}
