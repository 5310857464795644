/*
 * Maps each payment qualifier to its processor with @Binds, so Dagger supplies that processor,
 * built through its own injection, wherever the qualified PaymentEventsListener is requested. This
 * module gives PaymentEventsListener no binding without a qualifier.
 */
package com.fenvevo.merchant.reader.di.hilt

import com.fenvevo.merchant.reader.controllers.OfflinePaymentEventsProcessor
import com.fenvevo.merchant.reader.controllers.OnlinePaymentEventsProcessor
import com.fenvevo.merchant.reader.controllers.PaymentEventsListener
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** Listed by the SDK component: binds the online and offline PaymentEventsListener. */
@Module
@InstallIn(SingletonComponent::class)
interface HiltReaderPaymentEventsModule {
    @Binds
    @HiltReaderPaymentEventAnnotations.OnlinePayment
    fun bindOnlinePaymentEvents(processor: OnlinePaymentEventsProcessor): PaymentEventsListener

    @Binds
    @HiltReaderPaymentEventAnnotations.OfflinePayment
    fun bindOfflinePaymentEvents(processor: OfflinePaymentEventsProcessor): PaymentEventsListener
}
