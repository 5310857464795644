package com.fenvevo.affiliate

/**
 * Tells SumUpBaseActivity when an affiliate (third-party app) call must be cancelled.
 */
interface AffiliateContract {
    fun shouldCancelAffiliateCallBecauseAPILevelTooLow(): Boolean
    fun shouldCancelAffiliateCallBecauseNotLoggedIn(): Boolean
}
