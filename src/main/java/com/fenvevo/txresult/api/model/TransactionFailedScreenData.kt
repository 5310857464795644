/*
 * Bundles what a failed-transaction screen shows: an icon, an optional amount with its currency,
 * the error text, a required primary button, and an optional secondary button and sound, all
 * parcelable.
 */
package com.fenvevo.txresult.api.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

import java.math.BigDecimal

@Parcelize
data class TransactionFailedScreenData(
    val iconType: IconType,
    val totalAmount: BigDecimal?,
    val currency: String,
    val errorTitle: String,
    val errorDescription: String,
    val primaryAction: ButtonAction,
    val secondaryAction: ButtonAction? = null,
    val errorSoundType: ErrorSoundType? = null
) : Parcelable
