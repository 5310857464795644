package com.fenvevo.affiliate

/** The affiliate (third-party app) call's details: its access token and whether they were given. */
interface AffiliateDetailsProvider {
    fun getAccessToken(): String?
    fun isApiInformationPopulated(): Boolean
}
