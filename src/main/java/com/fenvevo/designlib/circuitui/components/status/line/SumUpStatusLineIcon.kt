package com.fenvevo.designlib.circuitui.components.status.line

import androidx.annotation.DrawableRes
import com.fenvevo.designlib.circuitui.R

/** The icon drawn before a status line's text. */
enum class SumUpStatusLineIcon(@DrawableRes internal val iconRes: Int) {
    Confirm(R.drawable.sumup_ic_confirm_24),
    Notify(R.drawable.sumup_ic_notify_24),
    Alert(R.drawable.sumup_ic_alert_24),
    Info(R.drawable.sumup_ic_info_24),
}
