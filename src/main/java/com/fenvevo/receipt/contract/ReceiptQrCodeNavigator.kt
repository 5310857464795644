package com.fenvevo.receipt.contract

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment

/** Opens the receipt QR code screen, as a fragment or as an activity. */
interface ReceiptQrCodeNavigator {
    fun createFragment(merchantCode: String?, salesId: String?): Fragment?
    fun createActivity(context: Context, merchantCode: String?, salesId: String?, title: String?): Intent?
}
