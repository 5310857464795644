/*
 * Wires the reader's receipt and transaction-result timer dependencies: the timer repository
 * interface maps to its implementation, and ReceiptsService is assembled from two transaction-code
 * use cases.
 */
package com.fenvevo.merchant.reader.di.hilt

import com.fenvevo.merchant.reader.txresult.data.repository.TxResultTimerRepositoryImpl
import com.fenvevo.merchant.reader.txresult.domain.repository.TxResultTimerRepository
import com.fenvevo.receipts.core.ReceiptsPublicServiceImpl
import com.fenvevo.receipts.core.ReceiptsService
import com.fenvevo.receipts.core.domain.GetReceiptURLsByTransactionCodeUseCase
import com.fenvevo.receipts.core.domain.RequestReceiptByTransactionCodeUseCase
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
internal interface HiltReaderReceiptModule {

    @Binds
    fun bindsTxResultTimerRepository(
        repository: TxResultTimerRepositoryImpl
    ): TxResultTimerRepository

    companion object {
        /**
         * This provider has no scope annotation, so every injection of ReceiptsService constructs
         * a new ReceiptsPublicServiceImpl. Both use cases must themselves be bindable in this
         * component.
         */
        @Provides
        fun provideReceiptService(
            getReceiptURLsByTransactionCodeUseCase: GetReceiptURLsByTransactionCodeUseCase,
            requestReceiptByTransactionCodeUseCase: RequestReceiptByTransactionCodeUseCase,
        ): ReceiptsService {
            return ReceiptsPublicServiceImpl(
                getReceiptURLsByTransactionCodeUseCase,
                requestReceiptByTransactionCodeUseCase,
            )
        }
    }
}
