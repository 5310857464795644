/*
 * Rejects an offline transaction when it would push the session's running total past the
 * per-session amount limit. The running total sums the amounts of stored transactions with status
 * "SUCCESSFUL" and then adds the current amount. The sum is compared with the minor-unit session
 * limit, converted in the order's currency. The limits and the currency are looked up on each
 * check.
 */
package com.fenvevo.merchant.reader.offline.limits.domain.strategies

import com.fenvevo.contract.models.TransactionStatus
import com.fenvevo.contract.offline.CurrencyFormatterContract
import com.fenvevo.contract.offline.order.GetOfflineOrderModelTransactionInfoUseCase
import com.fenvevo.merchant.reader.offline.limits.domain.contracts.OfflineTransactionLimitStrategy
import com.fenvevo.merchant.reader.offline.limits.domain.contracts.OfflineValidationResult
import com.fenvevo.merchant.reader.offline.limits.domain.model.OfflineTransactionData
import com.fenvevo.merchant.reader.offline.limits.domain.usecase.GetOfflineLimitsUseCase
import java.math.BigDecimal
import javax.inject.Inject

/**
 * Check if the per-session total amount limit from [GetOfflineLimitsUseCase] has been exceeded
 * by current transaction
 *
 */
internal class TotalTransactionAmountLimitStrategy @Inject constructor(
    private val getOfflineLimitsUseCase: GetOfflineLimitsUseCase,
    private val getOfflineOrderModelTransactionInfoUseCase: GetOfflineOrderModelTransactionInfoUseCase,
    private val currencyFormatterContract: CurrencyFormatterContract,
) : OfflineTransactionLimitStrategy {
    /**
     * Returns true when the limit would be exceeded, which isLimitExceeded maps to a failure.
     */
    private fun totalOfflineTransactionLimitIsReached(offlineTransactionData: OfflineTransactionData): Boolean {
        // Transactions in any other status are ignored, so failed or pending attempts do not use
        // up the allowance. The fold starts at zero, so an empty list gives a total of 0.
        val totalSuccessfulTransactionsAmount =
            offlineTransactionData.transactions
                .filter { it.transactionStatus == "SUCCESSFUL" }
                .fold(BigDecimal.valueOf(0)) { acc, offlineTransactionEntity ->
                    acc + offlineTransactionEntity.totalAmount
                }
        // The current transaction is included before comparing, so the check tests the total after
        // this sale rather than the total before it.
        val totalCurrentTransactionAmount =
            totalSuccessfulTransactionsAmount +
                offlineTransactionData.amount
        // total transaction limit is inclusive
        return totalCurrentTransactionAmount >
            // Reaching the limit passes and exceeding it fails, e.g. 80 spent plus 20 against 100
            // gives 100 and passes, while 21 fails. The limit is held in minor units like the
            // per-transaction ones.
            currencyFormatterContract.convertMinorUnitToBigDecimal(
                getOfflineLimitsUseCase().maxAmountPerSession.toLong(),
                getOfflineOrderModelTransactionInfoUseCase().currencyCode.orEmpty(),
            )
    }

    /**
     * Delegates the whole decision to the helper and only chooses which result to return.
     */
    override suspend fun isLimitExceeded(offlineTransactionData: OfflineTransactionData): OfflineValidationResult =
        if (totalOfflineTransactionLimitIsReached(offlineTransactionData)) {
            OfflineValidationResult.NotValid(TransactionStatus.OfflineTransactionStatus.TotalTransactionAmountLimitFailure)
        } else {
            OfflineValidationResult.Valid
        }
}
