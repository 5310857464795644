/*
 * Holds compile-time string constants, one for each flag or configuration entry, so callers can
 * name a key in Kotlin instead of repeating its text. Only the string values matter to a lookup.
 * The Kotlin names are labels, and several of them do not spell out their value. Each one is a
 * const val, so its value is inlined into every caller at compile time, and a changed value takes
 * effect only after those callers are rebuilt.
 */
package com.fenvevo.base.analytics.remoteconfig

object OptimizelyRemoteConfigKeys {
    /**
     * Most values are lowercase snake_case. Some, starting two lines down, add a dotted suffix
     * such as .configuration, and the whole text including that suffix is the key.
     */
    const val SUPERAPP_SUMUP_GO_HOME_SCREEN = "superapp_sumup_go_home_screen"
    const val SUPERAPP_FTU_GOALS_IN_APP = "superapp_ftu_goals_in_app"
    const val SUPERAPP_FTU_GOALS_POLLING_CONFIG =
        "superapp_ftu_goals_polling_config.configuration"
    const val SUPERAPP_HOMESCREEN_QUICK_ACTIONS_CONFIG =
        "superapp_quick_actions_hs_revamp.configuration"
    const val REVIEW_MANAGER_CONFIGURATION = "rating_kit.configuration"
    const val BANK_TRANSFER_LIMITS_ENABLED = "bank_transfer_limits"
    const val BANK_LOG_EVENT_FEATURE_FLAG = "bank_log_event_feature_flag"
    const val BANK_LOG_EVENT_ERROR_FEATURE_FLAG = "bank_log_event_error_feature_flag"
    /**
     * The leading and trailing underscores are part of the value. Trimming them would produce a
     * different key.
     */
    const val REMOTE_CONFIG_BANK_EXPENSES_OCR_ATTACHMENTS_ENABLED =
        "_bank_mxp_expenses_ocr_attachments_"
    const val REMOTE_CONFIG_BANK_GPAY_TOPUP_ENABLED = "bank_gpay_topup_enabled"
    const val IS_MULTI_BALANCES_SUBSCRIPTION_COVERED =
        "is_multi_balances_subscription_covered"
    const val REMOTE_CONFIG_BANK_OPEN_FINANCE_ENTRYPOINT = "bank_open_finance_entrypoint"
    const val REMOTE_CONFIG_BANK_WHITELABEL_OPEN_FINANCE = "bank_whitelabel_open_finance"
    /**
     * The part after the dot is camelCase, unlike the rest of the value. Keep it exactly as
     * written.
     */
    const val REMOTE_CONFIG_PAYOUT_PLUS_DISCOUNT = "payments_plus_promo.discountPercent"
    const val REMOTE_CONFIG_TOOLS_CARD_READER_SETUP_SCREEN_ENABLED =
        "tools_card_reader_setup_screen_enabled"
    const val REMOTE_CONFIG_BANK_ALLOW_PIX_KEY_GENERATION_FOR_CNPJ =
        "bank_allow_pix_key_generation_for_cnpj"
    const val REMOTE_CONFIG_INFRA_NOTIFICATION_MESSAGE =
        "home_notification_message.details"
    /**
     * The name and the value share few words, so search for the string itself when tracing this
     * flag.
     */
    const val BANK_NEW_BFF_FLEET_URL_ENABLED = "ubff_fleet_migration"
    const val BANK_CHOOSE_RECIPIENT_V2 = "bank_choose_recipient_v2"
    const val BR_CARD_ORDER_SHIPPING_ADDRESS = "br_card_order_shipping_address"
    const val REMOTE_CONFIG_BANK_RECIPIENT_MANAGEMENT =
        "bank_global_recipient_management"
    const val REMOTE_CONFIG_BANK_CLICK_TO_PAY = "bank_click_to_pay_enabled"
    const val BANK_CL_SERVICES_TAB_ENABLED = "bank_cl_services_tab_enabled"
    const val REMOTE_CONFIG_BANK_EU_EXPIRING_CARDS_PROMINENCE =
        "bank_is_expiring_cards_prominence_enabled"
    const val REMOTE_CONFIG_BANK_EU_CARD = "bank_eu_card"
    const val REMOTE_CONFIG_BANK_REWARDS_ENABLED = "bank_rewards_enabled"
    /**
     * The value starts with latam rather than bank, even though the name starts with BANK.
     */
    const val REMOTE_CONFIG_BANK_IS_FULL_CREDIT_CARD_ENABLED = "latam_full_credit_card"
    const val REMOTE_CONFIG_BANK_NON_PERSONALISED_CARDS = "bank_non_personalised_cards"
    const val REMOTE_CONFIG_BANK_NEW_UPCOMING_PAYMENT_SCREEN =
        "bank_is_new_upcoming_payment_screen"
    const val REMOTE_CONFIG_CARD_CANCEL_ANDROID = "card_cancel_android"
    const val REMOTE_CONFIG_CARD_REPLACE_ANDROID = "card_replace_android"
    const val BANK_TILE_V2_ENABLED = "bank_tile_v2"
    const val BANK_SEND_MONEY_TRANSFER_OPTIONS = "bank_send_money_transfer_options"
    const val BANK_NEW_SEND_MONEY_NAVIGATION_ENABLED = "bank_new_send_money_navigation_enabled"
    const val BANK_PIX_PRECAUTIONARY_BLOCK = "bank_pix_precautionary_block"
    const val UNIFIED_TOOLS_EXPERIENCE_ENTRY_POINT = "unified_tools_experience_entry_point"
    const val REMOTE_CONFIG_TAP_ON_PHONE_TUTORIAL = "tap_on_phone_tutorial"
    const val BANK_SEND_MONEY_LIMITS_ENABLED = "bank_send_money_limits"
    const val REMOTE_CONFIG_REWARD_HISTORY_REVAMP_KEY = "superapp_raf_reward_history_revamp"
    const val REMOTE_CONFIG_REFER_A_FRIEND = "refer_a_friend"
    const val REMOTE_CONFIG_REFERRAL_IN_APP_PROMPT = "referral_in_app_prompt"
    const val LEGAL_INFORMATION_CONFIG = "legal_information.configuration"
    const val BANK_BUSINESS_ACCOUNT_ORDER = "bank_business_account_order"
    const val SUPERAPP_TOOLS_TABLET = "superapp_tools_tablet.configuration"
    const val SUPERAPP_HARDWARE_DEVICE_AVAILABILITY = "superapp_hardware_device_availability"
    /**
     * The value is spelled super_app with an underscore, while the superapp keys above have none.
     * Each spelling is a separate key.
     */
    const val TOOLS_GLOBAL_LOYALTY_ENABLED = "super_app_show_global_loyalty_dashboard"
    const val BANK_MED_SELF_SERVE_ENABLED = "bank_br_med_self_service_enabled"
    const val BANK_BR_BILL_DDA_SEARCHER_ENABLED = "bank_br_bill_dda_searcher_enabled"
    const val REMOTE_CONFIG_HS_PROMO_STORY_LENDING_WITH_OFFER_ENABLED =
        "super_app_homescreen_lending_promotion_experiment"
    const val REMOTE_CONFIG_HS_PROMO_STORY_LENDING_WITHOUT_OFFER_ENABLED =
        "super_app_homescreen_lending_promotion_without_offer_experiment"
    const val NEW_MULTIBALANCE_SHEET_ENABLED = "new_multibalance_sheet_enabled"
    const val BANK_GLOBAL_TRANSACTION_HISTORY = "bank_global_transaction_history"
    const val REMOTE_CONFIG_IDENTITY_MERCHANT_SWITCHER_ENABLED =
        "identity_merchant_switcher"
    /**
     * The value reads android_eu_card_management_v2, which differs from the wording of the name.
     */
    const val EU_CARD_OVERVIEW_V2_DESIGN = "android_eu_card_management_v2"
    const val REMOTE_CONFIG_BANK_CL_DOWNLOAD_STATEMENT = "bank_cl_download_statement"
    const val REMOTE_CONFIG_BANK_OVERVIEW_BANNER_CAROUSEL_ENABLED =
        "bank_overview_banner_carousel"
    const val SUPERAPP_HOMESCREEN_REVAMP = "superapp_homescreen_revamp"
    /**
     * The value begins with native and uses the plural debits, unlike the name.
     */
    const val BANK_DIRECT_DEBIT_MANAGEMENT_ENABLED = "native_direct_debits_management"
    const val BANK_IS_PIX_CREDIT_ENABLED = "bank_pix_out_lending_credit"
    const val PLANS_PROFILE_SETTINGS_ENTRY_POINT =
        "subscriptions_profile_settings_entry_point"
    const val PROMOTIONS_REVAMP = "promotions_revamp"
    /**
     * This configuration entry and the plain flag on the next line are two distinct keys, even
     * though both relate to promotion ranking.
     */
    const val REMOTE_CONFIG_PROMOTION_RANKING = "promotion_rotation.configuration"
    const val REMOTE_PROMOTION_RANKING_ENABLED = "promotion_ranking_enabled"
    const val BANK_IS_CASH_DEPOSITS_ENABLED = "bank_cash_deposits_enabled"
    const val PRODUCT_TOOLS_CONFIG = "superapp_product_tools.configuration"
    const val ACCOUNT_TAB_LATAM_FEATURE_TOGGLE = "account_tab_latam_enabled"
    const val HOME_PREMIUM_SUPPORT_FEATURE_TOGGLE =
        "superapp_homescreen_premium_support"
    const val PAYMENTS_BR_PIX_ON_CHECKOUT = "payments_br_pix_on_checkout"
    const val BANK_STABLE_COIN_CURRENCY_ENABLED = "bank_stable_coin_currency_enabled"
    /**
     * A bare word is used as a key here. It differs from lending_widget on the next line only by
     * that suffix.
     */
    const val LENDING = "lending"
    const val LENDING_WIDGET = "lending_widget"
    const val BANK_NEW_HEADER_ENABLED = "bank_new_header_enabled"
    const val REMOTE_CONFIG_BANK_CL_3DS = "bank_cl_3ds"
    const val BANK_IS_ACCOUNT_DETAILS_V2_ENABLED = "bank_account_details_v2_enabled"
    const val REMOTE_CONFIG_BANK_OVERVIEW_RECEIVABLE_BALANCE_ENABLED =
        "bank_overview_receivable_balance_enabled"
    const val BANK_IS_PIX_AUTOMATIC_ENABLED = "bank_pix_automatic_enabled"
    /**
     * The value starts with a verb and has no bank prefix, unlike its name.
     */
    const val BANK_SPEND_CONTROLS_ENABLED = "enable_spend_controls"
    const val BANK_VERIFICATION_OF_PAYEE_ENABLED =
        "bank_verification_of_payee_enabled"
    const val BANK_IS_IT_IBAN_MIGRATION_ENABLED = "bank_it_iban_migration_enabled"
    const val REMOTE_CONFIG_CARD_ONLY_COUNTRIES = "bank_card_only_countries"
    const val BANK_IBAN_SCANNER_ENABLED = "bank_iban_scanner_enabled"
    const val SALES_WIDGET = "sales_widget"
    /**
     * These three comodato keys share the payments_br_comodato prefix. The banner key puts banner
     * before home, unlike its name.
     */
    const val PAYMENTS_BR_COMODATO_PROFILE_ITEM =
        "payments_br_comodato_profile_item"
    const val PAYMENTS_BR_COMODATO_PROMO_BANNER =
        "payments_br_comodato_banner_home"
    const val PAYMENTS_BR_COMODATO_PROFILE_ITEM_BADGE =
        "payments_br_comodato_profile_item_badge"
    const val BANK_SCHEDULED_BILL_PAYMENTS_BR_ENABLED =
        "bank_scheduled_bill_payments_br"
    /**
     * The value reads sort where the name reads AUTO. Lookups match the value.
     */
    const val BANK_AUTO_PAYIN_ENABLED = "bank_sort_payin_enabled"
    const val REMOTE_CONFIG_BANK_CL_ENABLED_CARD_DETAIL = "bank_cl_enabled_detail_card"
    const val REMOTE_CONFIG_SUBA_TILE_ENTRYPOINT = "bank_suba_tile_entrypoint"
    /**
     * Like the other .configuration entries, this key carries its suffix inside the string itself.
     */
    const val REMOTE_CONFIG_TTP_STORIES = "ttp_stories_landing_page.configuration"
}
