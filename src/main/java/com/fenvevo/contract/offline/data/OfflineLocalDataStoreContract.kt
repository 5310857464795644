/*
 * Unlike PreferencesDataStore, every call here is synchronous. Each getter takes its fallback
 * value inline, and putString accepts null.
 */
package com.fenvevo.contract.offline.data

/** Key-value store the offline module keeps its flags, keys and limits in. */
interface OfflineLocalDataStoreContract : KeyChangeObservable {
    fun contains(key: String): Boolean
    fun getBoolean(key: String, defaultValue: Boolean): Boolean
    fun getInt(key: String, defaultValue: Int): Int
    fun getLong(key: String, defaultValue: Long): Long
    fun getString(key: String, defaultValue: String?): String?
    fun putBoolean(key: String, value: Boolean)
    fun putInt(key: String, value: Int)
    fun putLong(key: String, value: Long)
    fun putString(key: String, value: String?)
    /**
     * Varargs, so several keys can be removed in one call.
     */
    fun remove(vararg keys: String)
}
