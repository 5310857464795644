package com.fenvevo.txresult.api.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.math.BigDecimal

/** The transaction's code, id and receipt links, used to print its receipt. */
@Parcelize
data class TransactionMetaData(
    val transactionCode: String?,
    val transactionId: String? = null,
    val receiptUrlMap: Map<String, String> = emptyMap(),
) : Parcelable

/** What the success screen shows; without useScreenTimeout it stays until dismissed. */
@Parcelize
data class TransactionSuccessScreenData(
    val transactionMetaData: TransactionMetaData,
    val totalAmount: BigDecimal,
    val currency: String,
    val additionalTransactionDetails: AdditionalTransactionDetails? = null,
    val useScreenTimeout: Boolean = true,
    val isTipOnDeviceEnabled: Boolean = false,
) : Parcelable
