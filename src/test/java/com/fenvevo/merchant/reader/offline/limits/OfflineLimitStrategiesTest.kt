/*
 * Checks the offline limit strategies against one stored set of limits. Each test builds real
 * strategies over a limits use case that reads a SharedPreferences store. It gives them a new
 * amount plus stored transactions and compares the Valid or NotValid result. The store is shared
 * with the session repository in the time-window test, so both read one preferences file.
 * Robolectric gives every test a fresh application, so each test starts with only the limits
 * written when the fields are built.
 */
package com.fenvevo.merchant.reader.offline.limits

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.fenvevo.contract.models.TransactionStatus.OfflineTransactionStatus
import com.fenvevo.contract.offline.models.OfflineLimitsDetails
import com.fenvevo.contract.offline.models.OfflineOrderModelTransactionInfo
import com.fenvevo.contract.offline.order.GetOfflineOrderModelTransactionInfoUseCase
import com.fenvevo.merchant.reader.offline.OfflineSharedPreferencesDataStore
import com.fenvevo.merchant.reader.offline.limits.data.OfflineLimitsApiToDomainMapper
import com.fenvevo.merchant.reader.offline.limits.data.OfflineLimitsDataSourceImpl
import com.fenvevo.merchant.reader.offline.limits.domain.contracts.OfflineTransactionLimitStrategy
import com.fenvevo.merchant.reader.offline.limits.domain.contracts.OfflineValidationResult.NotValid
import com.fenvevo.merchant.reader.offline.limits.domain.contracts.OfflineValidationResult.Valid
import com.fenvevo.merchant.reader.offline.limits.domain.model.OfflineTransactionData
import com.fenvevo.merchant.reader.offline.limits.domain.strategies.PerTransactionMaxAmountLimitStrategy
import com.fenvevo.merchant.reader.offline.limits.domain.strategies.PerTransactionMinAmountLimitStrategy
import com.fenvevo.merchant.reader.offline.limits.domain.strategies.TotalTransactionAmountLimitStrategy
import com.fenvevo.merchant.reader.offline.limits.domain.strategies.TransactionCountLimitStrategy
import com.fenvevo.merchant.reader.offline.limits.domain.strategies.TransactionTimeWindowLimitStrategy
import com.fenvevo.merchant.reader.offline.limits.domain.usecase.GetOfflineLimitsUseCase
import com.fenvevo.merchant.reader.offline.session.data.OfflineSessionRepositoryImpl
import com.fenvevo.merchant.reader.offline.session.domain.usecase.IsOfflineSessionActiveUseCase
import com.fenvevo.merchant.reader.offline.storage.entities.SumUpOfflineTransactionModel
import com.fenvevo.merchant.reader.util.CurrencyFormatterContractImpl
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Limits as the security patch stores them: 100.00 a session, 1.00..50.00 a sale, 2 sales, 60 min. */
@RunWith(RobolectricTestRunner::class)
class OfflineLimitStrategiesTest {
    private val store = OfflineSharedPreferencesDataStore(
        RuntimeEnvironment.getApplication().getSharedPreferences("offline", Context.MODE_PRIVATE),
    )
    /**
     * The limits are saved while this field is built, so every strategy made from it sees them.
     * This relies on store being declared, and so initialised, above it.
     */
    private val limits = GetOfflineLimitsUseCase(OfflineLimitsDataSourceImpl(store).apply {
        saveOfflineTxLimits(OfflineLimitsApiToDomainMapper().map(OfflineLimitsDetails(10000, 5000, 100, 2), 60))
    })
    /**
     * Only the currency is set on the order info; every other field is null.
     */
    private val order = object : GetOfflineOrderModelTransactionInfoUseCase {
        override fun invoke() = OfflineOrderModelTransactionInfo(null, null, null, null, null, null, "EUR", null)
    }
    private val formatter = CurrencyFormatterContractImpl()

    /**
     * The first field joins amount and status, e.g. "80.00SUCCESSFUL", so stored fixtures differ
     * from one another. Status defaults to successful.
     */
    private fun tx(amount: String, status: String = "SUCCESSFUL") =
        SumUpOfflineTransactionModel(amount + status, amount.toBigDecimal(), null, status)

    /**
     * Wraps the new amount and the stored fixtures into one OfflineTransactionData and runs the
     * check to completion on the test thread.
     */
    private fun OfflineTransactionLimitStrategy.check(amount: String, vararg stored: SumUpOfflineTransactionModel) =
        runBlocking { isLimitExceeded(OfflineTransactionData(amount.toBigDecimal(), stored.toList())) }

    @Test
    fun perTransactionLimitsKeepTheirBounds() {
        val max = PerTransactionMaxAmountLimitStrategy(limits, order, formatter)
        val min = PerTransactionMinAmountLimitStrategy(limits, order, formatter)
        // Both bounds are inclusive: 50.00 passes the maximum and one cent more fails, while 1.00
        // passes the minimum and 0.99 fails.
        assertEquals(Valid, max.check("50.00"))
        assertEquals(NotValid(OfflineTransactionStatus.PerTransactionMaxAmountLimitFailure), max.check("50.01"))
        assertEquals(Valid, min.check("1.00"))
        assertEquals(NotValid(OfflineTransactionStatus.PerTransactionMinAmountLimitFailure), min.check("0.99"))
    }

    @Test
    fun sessionTotalAndCountOnlyCountSuccessfulSales() {
        val total = TotalTransactionAmountLimitStrategy(limits, order, formatter)
        // 80.00 successful plus the new 20.00 makes 100.00, which is allowed. The failed 40.00
        // must not count, or the sum would be 140.00.
        assertEquals(Valid, total.check("20.00", tx("80.00"), tx("40.00", "FAILED")))
        // 80.00 plus 20.01 is 100.01, one cent over the session total.
        assertEquals(NotValid(OfflineTransactionStatus.TotalTransactionAmountLimitFailure), total.check("20.01", tx("80.00")))
        val count = TransactionCountLimitStrategy(limits)
        // One successful sale stored plus the new one makes 2, the limit; the failed sale is
        // ignored.
        assertEquals(Valid, count.check("1.00", tx("5.00"), tx("6.00", "FAILED")))
        // With two successful sales already stored, the new sale would be the third.
        assertEquals(NotValid(OfflineTransactionStatus.TransactionCountLimitFailure), count.check("1.00", tx("5.00"), tx("6.00")))
    }

    @Test
    fun timeWindowNeedsARunningSession() {
        val sessions = OfflineSessionRepositoryImpl(store)
        val window = TransactionTimeWindowLimitStrategy(IsOfflineSessionActiveUseCase(sessions, limits))
        // With no session started yet, the window check fails.
        assertEquals(NotValid(OfflineTransactionStatus.TransactionTimeWindowLimitFailure), window.check("5.00"))
        sessions.startSession(System.currentTimeMillis())
        assertEquals(Valid, window.check("5.00"))
        // A start 61 minutes back (3,660,000 ms) lies outside the 60-minute window, so the check
        // fails again.
        sessions.startSession(System.currentTimeMillis() - 61 * 60 * 1000L)
        assertEquals(NotValid(OfflineTransactionStatus.TransactionTimeWindowLimitFailure), window.check("5.00"))
    }
}
