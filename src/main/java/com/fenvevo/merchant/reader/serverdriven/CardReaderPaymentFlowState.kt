package com.fenvevo.merchant.reader.serverdriven

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Where the server-driven card payment stands; the payment page keeps it in its saved state. */
@Parcelize
class CardReaderPaymentFlowState : Parcelable
