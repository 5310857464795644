/*
 * Chooses between the online and offline payment event listeners, each injected through its own
 * qualifier. It asks whether an offline session is active on every create call and logs the class
 * name of the listener it picked.
 */
package com.fenvevo.merchant.reader.controllers

import com.fenvevo.android.logging.Log
import com.fenvevo.merchant.reader.di.hilt.HiltReaderPaymentEventAnnotations
import com.fenvevo.merchant.reader.offline.session.domain.usecase.IsOfflineSessionActiveUseCase

import javax.inject.Inject

class PaymentEventsListenerFactory @Inject constructor(
    @HiltReaderPaymentEventAnnotations.OnlinePayment private val paymentEventsOnline: PaymentEventsListener,
    @HiltReaderPaymentEventAnnotations.OfflinePayment private val paymentEventsOffline: PaymentEventsListener,
    private val isOfflineSessionActive: IsOfflineSessionActiveUseCase,
) {
    fun create(): PaymentEventsListener {
        // Evaluated per call, so a caller that keeps an earlier result goes on using that listener
        // even after the session state changes.
        return if (isOfflineSessionActive()) {
            paymentEventsOffline
        } else {
            paymentEventsOnline
        }.also { Log.d("Created PaymentEventsListener: ${it.javaClass.simpleName}") }
    }
}
