package com.fenvevo.core.localstorage

import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import javax.inject.Inject

@Deprecated("Use PreferencesDataStore's Flow methods instead.", level = DeprecationLevel.WARNING)
private inline fun <reified T> SharedPreferences.asFlow(
    key: String,
    crossinline getMethod: () -> T,
): Flow<T> = callbackFlow {
    val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changedKey ->
        if (changedKey == key) {
            trySend(getMethod())
        }
    }

    // Registering before the first read means a change made between the two is still emitted.
    registerOnSharedPreferenceChangeListener(listener)

    // Initial value
    trySend(getMethod())

    // Unregistering on close stops the preferences from calling this listener after collection
    // ends.
    awaitClose { unregisterOnSharedPreferenceChangeListener(listener) }
}

/** Builds the preference stores of the modules; none of its callers asks it for one yet. */
class PreferenceStorageBuilder @Inject constructor()
