/*
 * Persists the selected environment name as one string under a single key in an injected
 * preferences store, with a Flow for observing it and a suspend setter for writing it.
 */
package com.fenvevo.core.system.environment

import com.fenvevo.core.localstorage.PreferencesDataStore
import com.fenvevo.core.system.di.EnvironmentDataStore
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class EnvironmentStorage @Inject constructor(
    @EnvironmentDataStore private val preferencesDataStore: PreferencesDataStore
) {

    /**
     * Each read of this property asks the store for a new Flow rather than caching one.
     */
    val environmentName: Flow<String?>
        get() = preferencesDataStore.getStringAsFlow(KEY_ENVIRONMENT_NAME)

    suspend fun setEnvironmentName(name: String) {
        preferencesDataStore.put(KEY_ENVIRONMENT_NAME, name)
    }

    companion object {
        const val KEY_ENVIRONMENT_NAME = "environment_name"
    }
}
