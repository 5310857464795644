/*
 * Checks that the connected card reader is the terminal stored for offline use. It returns Valid
 * when no serial is stored or the two serials match, and NotValid with InvalidCardTerminalFailure
 * otherwise.
 */
package com.fenvevo.merchant.reader.offline.usecase

import com.fenvevo.contract.models.TransactionStatus
import com.fenvevo.contract.offline.reader.CardReaderPropertiesContract
import com.fenvevo.merchant.reader.offline.OfflinePreferencesManager
import com.fenvevo.merchant.reader.offline.limits.domain.contracts.OfflineValidationResult
import javax.inject.Inject

class ValidateSameTerminalUseCase @Inject constructor(
    private val offlinePreferencesManager: OfflinePreferencesManager,
    private val cardReaderProperties: CardReaderPropertiesContract,
) {

    operator fun invoke(): OfflineValidationResult {
        val offlineTerminalSerialNumber = offlinePreferencesManager.offlineTerminalSerialNumber
        // When reader details are absent the serial is null, and a null serial fails the equality
        // check whenever a stored serial exists.
        val readerSerialNumber = cardReaderProperties.readerDetails?.serialNumber

        return when {
            // With nothing stored there is no terminal to compare against, so any reader passes.
            offlineTerminalSerialNumber == null -> OfflineValidationResult.Valid
            offlineTerminalSerialNumber == readerSerialNumber -> OfflineValidationResult.Valid
            else -> OfflineValidationResult.NotValid(
                TransactionStatus.OfflineTransactionStatus.InvalidCardTerminalFailure
            )
        }
    }
}
