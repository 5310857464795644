package com.fenvevo.merchant.api

/** Keeps the code of the merchant logged in on this device. */
interface StoreCodeForPreviouslyLoggedInMerchant {
    suspend operator fun invoke(merchantCode: String)
}
