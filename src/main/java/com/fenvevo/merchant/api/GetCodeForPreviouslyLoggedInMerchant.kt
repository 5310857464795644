package com.fenvevo.merchant.api

/** The code of the merchant last logged in on this device, if any. */
interface GetCodeForPreviouslyLoggedInMerchant {
    suspend operator fun invoke(): String?
}
