/*
 * Keeps offline settings in an injected SharedPreferences and lets callers watch single keys.
 * Reads and writes pass straight through to the preferences. Callbacks sit in a per-key map, and
 * one shared change listener is attached to the preferences while any key has callbacks; it hands
 * each change to that key's callbacks.
 */
package com.fenvevo.merchant.reader.offline

import android.content.SharedPreferences
import androidx.core.content.edit
import com.fenvevo.contract.offline.data.OfflineLocalDataStoreContract
import javax.inject.Inject

@Suppress("TooManyFunctions")
class OfflineSharedPreferencesDataStore @Inject constructor(private val preferences: SharedPreferences) :
    OfflineLocalDataStoreContract {

    /**
     * Guarded by synchronizing on the map itself; because values are sets, the same lambda
     * instance registered twice for one key is stored and invoked only once.
     */
    private val keyListeners: MutableMap<String, MutableSet<() -> Unit>> = mutableMapOf()

    /**
     * Kept in a field so register and unregister pass the same listener object, which stays
     * referenced for as long as this store lives.
     */
    private val sharedPrefsListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == null) return@OnSharedPreferenceChangeListener
            // Copy under the lock, notify outside of it
            val listeners = synchronized(keyListeners) {
                keyListeners[key]?.toList()
            }
            listeners?.forEach { it.invoke() }
        }

    override fun contains(key: String): Boolean = preferences.contains(key)

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        preferences.getBoolean(key, defaultValue)

    override fun getInt(key: String, defaultValue: Int): Int =
        preferences.getInt(key, defaultValue)

    override fun getLong(key: String, defaultValue: Long): Long =
        preferences.getLong(key, defaultValue)

    override fun getString(key: String, defaultValue: String?): String? =
        preferences.getString(key, defaultValue)

    override fun putBoolean(key: String, value: Boolean) {
        // The core-ktx edit block applies rather than commits, so the value is visible to reads at
        // once and is written to disk asynchronously.
        preferences.edit {
            putBoolean(key, value)
        }
    }

    override fun putInt(key: String, value: Int) {
        preferences.edit {
            putInt(key, value)
        }
    }

    override fun putLong(key: String, value: Long) {
        preferences.edit {
            putLong(key, value)
        }
    }

    override fun putString(key: String, value: String?) {
        preferences.edit {
            putString(key, value)
        }
    }

    override fun registerOnKeyChanged(key: String, listener: () -> Unit) {
        synchronized(keyListeners) {
            // True when no key has a callback yet, so the shared listener is attached only when
            // the first callback arrives.
            val hadListeners = keyListeners.values.all { it.isEmpty() }
            keyListeners
                .getOrPut(key) { mutableSetOf() }
                .add(listener)
            if (hadListeners) {
                preferences.registerOnSharedPreferenceChangeListener(sharedPrefsListener)
            }
        }
    }

    override fun remove(vararg keys: String) {
        preferences.edit {
            keys.forEach { key ->
                remove(key)
            }
        }
    }

    override fun unregisterOnKeyChanged(key: String, listener: () -> Unit) {
        synchronized(keyListeners) {
            keyListeners[key]?.remove(listener)
            if (keyListeners[key].isNullOrEmpty()) {
                keyListeners.remove(key)
            }
            // Emptied keys are dropped first, so this detaches the shared listener only when the
            // last callback of any key is gone.
            if (keyListeners.values.all { it.isEmpty() }) {
                preferences.unregisterOnSharedPreferenceChangeListener(sharedPrefsListener)
            }
        }
    }
}
