/*
 * Holds the cash returned for one transaction as a parcelable detail, kept as an exact BigDecimal.
 */
package com.fenvevo.txresult.api.model

import kotlinx.parcelize.Parcelize

import java.math.BigDecimal

@Parcelize
data class CashCftAdditionalTransactionDetails(
    val cashReturned: BigDecimal
) : AdditionalTransactionDetails
