/*
 * Maps each support entry point to the raw string it is known by, and looks origins up from that
 * string.
 */
package com.fenvevo.base.common.customersupport

enum class SupportEntryPointOrigin(val rawValue: String) {
    HOME("home_screen"),
    PROFILE("main_profile"),
    PAYOUT_DETAILS("payout_details"),
    PAYOUTS("payouts"),
    PAYOUT_BANK_ACCOUNT("payout_bank_account"),
    PAYMENT_PROCESSING_FEES("payment_processing_fees"),
    PAYOUT_SETTINGS("payout_settings"),
    BANK("bank"),
    DEEP_LINK("deep_link"),
    REPORTS_INSIGHTS("reports_insights"),
    TAP_TO_PAY_TUTORIAL("tap_to_pay_tutorial"),
    HOME_LIST_ITEM("home_list_item"),
    NAVIGATION_ITEM("home_navigation_item"),
    PRIORITY_LANDING("priority_landing"),
    DASHBOARD_WEBVIEW("dashboard_webview"),
    COMODATO("comodato"),
    ;

    companion object {
        fun fromString(origin: String): SupportEntryPointOrigin? {
            // Matching is exact and case-sensitive: `"home_screen"` gives `HOME`, while
            // `"Home_Screen"` or any unknown text gives null.
            return entries.find { it.rawValue == origin }
        }
    }
}
