/*
 * Fixes the SDK's affiliate-call answers: cancel when not logged in, and never cancel over API
 * level.
 */
package com.fenvevo.reader.sdk.contracts.base.common

import com.fenvevo.affiliate.AffiliateContract
import javax.inject.Inject

internal class SdkAffiliateContract @Inject constructor() : AffiliateContract {
    override fun shouldCancelAffiliateCallBecauseNotLoggedIn() = true
    override fun shouldCancelAffiliateCallBecauseAPILevelTooLow() = false
}
