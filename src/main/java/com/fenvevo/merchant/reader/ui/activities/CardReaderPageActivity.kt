package com.fenvevo.merchant.reader.ui.activities

/**
 * Any code comparing a received caller value depends on these exact strings.
 */
const val VALUE_SETUP_CALLER_FW_UPDATE = "fw_update"
const val VALUE_SETUP_CALLER_PAYMENT_METHODS = "payment_methods"
