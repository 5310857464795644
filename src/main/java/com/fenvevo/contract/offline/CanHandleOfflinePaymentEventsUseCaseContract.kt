/*
 * Invokable check, called as useCase(), for handling offline payment events.
 */
package com.fenvevo.contract.offline

interface CanHandleOfflinePaymentEventsUseCaseContract {
    operator fun invoke(): Boolean
}
