/*
 * Rejects an offline transaction whose amount is above the configured per-transaction maximum. The
 * limit is stored as an integer in minor units, so it is converted to a BigDecimal in the order's
 * currency before it is compared with the transaction amount. Both the limits and the currency are
 * fetched again on every check.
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
 * Check if the per-transaction maximum amount from [GetOfflineLimitsUseCase] has been exceeded
 * by current transaction
 *
 */
internal class PerTransactionMaxAmountLimitStrategy @Inject constructor(
    private val getOfflineLimitsUseCase: GetOfflineLimitsUseCase,
    private val getOfflineOrderModelTransactionInfoUseCase: GetOfflineOrderModelTransactionInfoUseCase,
    private val currencyFormatterContract: CurrencyFormatterContract,
) : OfflineTransactionLimitStrategy {
    /**
     * Only the transaction's own amount matters here; the stored transaction list is not
     * consulted.
     */
    override suspend fun isLimitExceeded(offlineTransactionData: OfflineTransactionData): OfflineValidationResult {
        // A missing currency code becomes an empty string rather than stopping the check, and the
        // formatter receives it as given.
        val currencyCode = getOfflineOrderModelTransactionInfoUseCase().currencyCode.orEmpty()

        // Converts the minor-unit maximum to a major-unit value, e.g. 5000 in a two-decimal
        // currency becomes 50.00.
        val amountLimit =
            currencyFormatterContract.convertMinorUnitToBigDecimal(
                getOfflineLimitsUseCase().maxAmountPerTransaction.toLong(),
                currencyCode,
            )

        // Strict comparison, so an amount equal to the limit passes: with a limit of 50.00, 50.00
        // is valid and 50.01 is not.
        return if (offlineTransactionData.amount > amountLimit) {
            OfflineValidationResult.NotValid(TransactionStatus.OfflineTransactionStatus.PerTransactionMaxAmountLimitFailure)
        } else {
            OfflineValidationResult.Valid
        }
    }
}
