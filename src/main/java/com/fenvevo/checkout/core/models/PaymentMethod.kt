package com.fenvevo.checkout.core.models

/** How an order is paid. */
enum class PaymentMethod {
    CARD,
    CASH,
}
