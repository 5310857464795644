/*
 * Basket snapshot holding order-level totals and line items. Quantity and Discount are shared by
 * items and their modifiers, or by items and the basket.
 */
package com.fenvevo.coffeeshop.api.model

data class CfdBasketUpdate(
    val totalAmount: Int,
    val totalTax: Int,
    val currency: String,
    val items: List<Item>,
    val orderRef: String?,
    val discounts: List<Discount>,
    val totalDiscount: Double?,
    val totalDepositReturn: Double?,
) {

    data class Item(
        val id: String,
        val title: String,
        val amount: Int,
        val quantity: Quantity,
        val modifiers: List<Modifier>,
        val discounts: List<Discount>,
        val variantName: String?,
        val deposits: List<Deposit>,
    )

    /**
     * Quantity is a Double, so fractional amounts can be given, with optional units.
     */
    data class Quantity(
        val quantity: Double,
        val units: String?,
    )

    data class Modifier(
        val title: String,
        val quantity: Quantity,
    )

    /**
     * Carries only a name and description, with no amount; value sits in totalDiscount.
     */
    data class Discount(
        val name: String?,
        val description: String?,
    )

    data class Deposit(
        val title: String,
        val amount: Int,
    )
}
