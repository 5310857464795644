/*
 * Two runtime qualifiers nested in a plain class, by which Dagger tells the online and offline
 * listener bindings apart.
 */
package com.fenvevo.merchant.reader.di.hilt

import javax.inject.Qualifier

/** Qualifiers of the two PaymentEventsListener bindings. */
class HiltReaderPaymentEventAnnotations {
    @Qualifier
    @Retention(AnnotationRetention.RUNTIME)
    annotation class OnlinePayment

    @Qualifier
    @Retention(AnnotationRetention.RUNTIME)
    annotation class OfflinePayment
}
