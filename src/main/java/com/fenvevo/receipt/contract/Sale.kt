/*
 * Immutable value pairing a sale's identifier with its order UUID string.
 */
package com.fenvevo.receipt.contract

data class Sale(
    val identifier: String,
    val orderUUID: String
)
