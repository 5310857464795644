/*
 * String event names used for receipt screen and button analytics.
 */
package com.fenvevo.merchant.reader.receipt

object Event {
    const val SCREEN_VIEW = "screen_view"
    const val BUTTON_CLICKED = "button_clicked"
    const val RECEIPT_SENT = "receipt_sent"
}
