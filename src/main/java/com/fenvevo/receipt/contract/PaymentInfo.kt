/*
 * Closed set of two payment stages: final, or a further payment.
 */
package com.fenvevo.receipt.contract

sealed interface PaymentInfo {
    data object FinalPayment : PaymentInfo
    data object NextPayment : PaymentInfo
}
