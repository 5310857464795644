package com.fenvevo.txresult.api.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.math.BigDecimal

/** Payment-method details that the success screen shows besides the total. */
interface AdditionalTransactionDetails : Parcelable

@Parcelize
data class CashAdditionalTransactionDetails(val cashPaid: BigDecimal, val cashBack: BigDecimal) : AdditionalTransactionDetails

@Parcelize
data class TipAdditionalTransactionDetails(val tipAmount: BigDecimal) : AdditionalTransactionDetails
