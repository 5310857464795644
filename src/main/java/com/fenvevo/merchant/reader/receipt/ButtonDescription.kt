/*
 * Button identifiers for receipt analytics. Each constant carries the exact string that is sent,
 * which is not always its lowercased name.
 */
package com.fenvevo.merchant.reader.receipt

enum class ButtonDescription(val value: String) {
    ACTIVITY("activity"),
    SEND("send"),
    SKIP("skip"),
    SEND_AUTO_RECEIPT("send_autoreceipt"),
    CLOSE("close"),
    PICK_PHONE("pick_phone"),
    PICK_EMAIL("pick_email"),
    /**
     * The two picked values put the channel first ("phone_picked"), unlike the PICK_ values.
     */
    PICKED_PHONE("phone_picked"),
    PICKED_EMAIL("email_picked"),
    STOP_AUTORECEIPT("stop_autoreceipt"),
    OPEN_PRIVACY("open_privacy"),
    OPEN_PRIVACY_RULES("open_privacy_rules"),
}
