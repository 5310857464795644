/*
 * Dagger module wiring the receipts core. ReceiptsCoreRepository is bound to
 * ReceiptsCoreRepositoryImpl, and the companion builds both use cases from that single bound
 * repository. The use cases also have @Inject constructors, but these explicit @Provides methods
 * construct them directly with the same repository binding.
 */
package com.fenvevo.receipts.core.di

import com.fenvevo.receipts.core.domain.GetReceiptURLsByTransactionCodeUseCase
import com.fenvevo.receipts.core.domain.RequestReceiptByTransactionCodeUseCase
import com.fenvevo.receipts.core.network.repository.ReceiptsCoreRepository
import com.fenvevo.receipts.core.network.repository.ReceiptsCoreRepositoryImpl
import dagger.Binds
import dagger.Module
import dagger.Provides

@Module
public interface HiltReceiptsCoreModule {

    @Binds
    public fun bindReceiptsCoreRepository(
        receiptsCoreRepositoryImpl: ReceiptsCoreRepositoryImpl,
    ): ReceiptsCoreRepository

    public companion object {
        @Provides
        fun provideGetReceiptURLsByTransactionCodeUseCase(
            receiptsCoreRepository: ReceiptsCoreRepository,
        ) = GetReceiptURLsByTransactionCodeUseCase(receiptsCoreRepository)

        @Provides
        fun provideRequestReceiptByTransactionCodeUseCase(
            receiptsCoreRepository: ReceiptsCoreRepository,
        ) = RequestReceiptByTransactionCodeUseCase(receiptsCoreRepository)
    }
}
