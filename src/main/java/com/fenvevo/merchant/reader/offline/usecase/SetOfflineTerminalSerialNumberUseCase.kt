package com.fenvevo.merchant.reader.offline.usecase

import com.fenvevo.merchant.reader.offline.OfflinePreferencesManager
import javax.inject.Inject

/**
 * Use case to set the offline terminal serial number if it's not already set.
 */
class SetOfflineTerminalSerialNumberUseCase @Inject constructor(
    private val offlinePreferencesManager: OfflinePreferencesManager,
) {

    /**
     * Keeps the first non-empty serial number stored. A null or empty stored value is overwritten,
     * even by a null input.
     */
    operator fun invoke(serialNumber: String?) {
        // Only set if not already set
        if (offlinePreferencesManager.getOfflineTerminalSerialNumber().isNullOrEmpty()) {
            offlinePreferencesManager.setOfflineTerminalSerialNumber(serialNumber)
        }
    }
}
