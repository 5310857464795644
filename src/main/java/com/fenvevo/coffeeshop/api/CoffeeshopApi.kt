package com.fenvevo.coffeeshop.api

/** The coffee-shop (customer display) feature, where the host app has it. */
interface CoffeeshopApi {
    /** Drops the transaction under way on the customer display. */
    fun resetTransaction()
}
