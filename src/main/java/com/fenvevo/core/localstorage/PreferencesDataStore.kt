/*
 * Declares a suspend-based key-value store, plus a top-level ALL_KEYS set fetched by reflection
 * from androidx's migration class. Each typed getter has a suspend one-shot form and a Flow form.
 * ALL_KEYS is initialized when this file's class loads, so a missing androidx method throws at
 * that point, not at compile time.
 */
package com.fenvevo.core.localstorage

import kotlinx.coroutines.flow.Flow

/**
 * Key-value storage; [PreferencesDataStoreProvider] makes one per file.
 */
interface PreferencesDataStore {
    suspend fun clear()
    suspend fun contains(key: String): Boolean
    suspend fun getBoolean(key: String, defaultValue: Boolean): Boolean
    fun getBooleanAsFlow(key: String, defaultValue: Boolean): Flow<Boolean>
    suspend fun getFloat(key: String, defaultValue: Float): Float
    fun getFloatAsFlow(key: String, defaultValue: Float): Flow<Float>
    suspend fun getInt(key: String, defaultValue: Int): Int
    fun getIntAsFlow(key: String, defaultValue: Int): Flow<Int>
    suspend fun getLong(key: String, defaultValue: Long): Long
    fun getLongAsFlow(key: String, defaultValue: Long): Flow<Long>
    /**
     * Strings take no default and return String?, so callers must handle null.
     */
    suspend fun getString(key: String): String?
    fun getStringAsFlow(key: String): Flow<String?>
    suspend fun keys(): Set<String>
    /**
     * Overloaded by value type, so an Int argument picks put(Int), not put(Long).
     */
    suspend fun put(key: String, value: Long)
    suspend fun put(key: String, value: Int)
    suspend fun put(key: String, value: Float)
    suspend fun put(key: String, value: Boolean)
    suspend fun put(key: String, value: String)
    suspend fun remove(key: String)
}

/**
 * Migration default: androidx's own "every key" marker set (MIGRATE_ALL_KEYS, internal to androidx,
 * which compares it by reference).
 */
@Suppress("UNCHECKED_CAST")
internal val ALL_KEYS: Set<String> = Class.forName("androidx.datastore.preferences.SharedPreferencesMigrationKt")
    .getMethod("getMIGRATE_ALL_KEYS").invoke(null) as Set<String>
