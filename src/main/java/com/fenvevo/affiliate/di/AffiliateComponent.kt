/*
 * Provision interface handing out the affiliate helper and contract; AffiliateInjectionManager
 * holds it.
 */
package com.fenvevo.affiliate.di

import com.fenvevo.affiliate.AffiliateContract
import com.fenvevo.affiliate.AffiliateHelper

interface AffiliateComponent {
    fun affiliateHelper(): AffiliateHelper
    fun affiliateContract(): AffiliateContract
}
