package com.fenvevo.affiliate.di

object AffiliateInjectionManager {
    /**
     * Must be assigned before its first read.
     */
    lateinit var affiliateComponent: AffiliateComponent
}
