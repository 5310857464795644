package com.fenvevo.merchant.reader.troubleshooting.model

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** A Bluetooth reset option of the troubleshooting list: its name and its image. */
data class BtResetOptionLegacy(
    @StringRes val text: Int,
    @DrawableRes val icon: Int,
)
