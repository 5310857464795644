/*
 * Registers five limit strategies through Dagger's set multibinding, so code that injects
 * Set<OfflineTransactionLimitStrategy> gets one element per method here. Each @Binds method only
 * maps an implementation to the interface, so Dagger must be able to build that implementation on
 * its own.
 */
package com.fenvevo.merchant.reader.offline.di

import com.fenvevo.merchant.reader.offline.limits.domain.contracts.OfflineTransactionLimitStrategy
import com.fenvevo.merchant.reader.offline.limits.domain.strategies.PerTransactionMaxAmountLimitStrategy
import com.fenvevo.merchant.reader.offline.limits.domain.strategies.PerTransactionMinAmountLimitStrategy
import com.fenvevo.merchant.reader.offline.limits.domain.strategies.TotalTransactionAmountLimitStrategy
import com.fenvevo.merchant.reader.offline.limits.domain.strategies.TransactionCountLimitStrategy
import com.fenvevo.merchant.reader.offline.limits.domain.strategies.TransactionTimeWindowLimitStrategy
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoSet

/** The offline limit strategies, each checked before an offline transaction. */
@Module
internal interface TransactionLimitModule {
    @Binds @IntoSet
    fun bindPerTransactionMaxAmount(strategy: PerTransactionMaxAmountLimitStrategy): OfflineTransactionLimitStrategy

    @Binds @IntoSet
    fun bindPerTransactionMinAmount(strategy: PerTransactionMinAmountLimitStrategy): OfflineTransactionLimitStrategy

    @Binds @IntoSet
    fun bindTotalTransactionAmount(strategy: TotalTransactionAmountLimitStrategy): OfflineTransactionLimitStrategy

    @Binds @IntoSet
    fun bindTransactionCount(strategy: TransactionCountLimitStrategy): OfflineTransactionLimitStrategy

    @Binds @IntoSet
    fun bindTransactionTimeWindow(strategy: TransactionTimeWindowLimitStrategy): OfflineTransactionLimitStrategy
}
