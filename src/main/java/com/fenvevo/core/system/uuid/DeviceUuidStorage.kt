/*
 * Reads and writes the device UUID as a single string in the preferences store bound to the
 * DeviceUuid qualifier. The @Singleton scope makes all injections share one instance.
 */
package com.fenvevo.core.system.uuid

import com.fenvevo.android.logging.Log
import com.fenvevo.core.localstorage.PreferencesDataStore
import com.fenvevo.core.system.di.DeviceUuid
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DeviceUuidStorage @Inject constructor(
    @DeviceUuid private val preferencesDataStore: PreferencesDataStore
) {
    suspend fun readDeviceUuid(): String? {
        return preferencesDataStore.getString(PREFERENCES_DEVICE_ID)
    }

    suspend fun saveDeviceUuid(uuid: String) {
        preferencesDataStore.put(PREFERENCES_DEVICE_ID, uuid)
        // The saved UUID value is written to the debug log.
        Log.d(TAG, "Saved device UUID: $uuid")
    }

    companion object {
        private const val TAG = "DeviceUuidStorage"
        const val PREFERENCES_FILE: String = "device_id.xml"
        const val PREFERENCES_DEVICE_ID: String = "device_id"
    }

}
