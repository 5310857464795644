/*
 * Rejects an offline transaction whose amount is below the configured per-transaction minimum. It
 * mirrors the maximum check: the integer minor-unit limit is converted to a BigDecimal in the
 * order's currency, then compared with the transaction amount. The limits and the currency code
 * are read afresh on each call.
 */
package com.fenvevo.merchant.reader.offline.limits.domain.strategies

import com.fenvevo.contract.models.TransactionStatus
import com.fenvevo.contract.offline.CurrencyFormatterContract
import com.fenvevo.contract.offline.order.GetOfflineOrderModelTransactionInfoUseCase
import com.fenvevo.merchant.reader.offline.limits.domain.contracts.OfflineTransactionLimitStrategy
import com.fenvevo.merchant.reader.offline.limits.domain.contracts.OfflineValidationResult
import com.fenvevo.merchant.reader.offline.limits.domain.model.OfflineTransactionData
import com.fenvevo.merchant.reader.offline.limits.domain.usecase.GetOfflineLimitsUseCase
import javax.inject.Inject

/**
 * Check if the current transaction amount is below the per-transaction minimum amount
 * from [GetOfflineLimitsUseCase]
 *
 */
internal class PerTransactionMinAmountLimitStrategy @Inject constructor(
    private val getOfflineLimitsUseCase: GetOfflineLimitsUseCase,
    private val getOfflineOrderModelTransactionInfoUseCase: GetOfflineOrderModelTransactionInfoUseCase,
    private val currencyFormatterContract: CurrencyFormatterContract,
) : OfflineTransactionLimitStrategy {
    /**
     * Looks only at the current amount; earlier offline transactions play no part in this rule.
     */
    override suspend fun isLimitExceeded(offlineTransactionData: OfflineTransactionData): OfflineValidationResult {
        // A null currency code is replaced with an empty string before conversion.
        val currencyCode = getOfflineOrderModelTransactionInfoUseCase().currencyCode.orEmpty()

        // A minimum of 0, which the limits model treats as unset, converts to zero, so no
        // non-negative amount fails.
        val amountLimit =
            currencyFormatterContract.convertMinorUnitToBigDecimal(
                getOfflineLimitsUseCase().minAmountPerTransaction.toLong(),
                currencyCode,
            )

        // Strict comparison, so an amount equal to the minimum passes: with a minimum of 1.00,
        // 1.00 is valid and 0.99 is not.
        return if (offlineTransactionData.amount < amountLimit) {
            OfflineValidationResult.NotValid(TransactionStatus.OfflineTransactionStatus.PerTransactionMinAmountLimitFailure)
        } else {
            OfflineValidationResult.Valid
        }
    }
}
