/*
 * Registers one app-wide binding so that every request for AffiliateHelper receives the same
 * ReaderAffiliateHelper instance, cached by the singleton component.
 */
package com.fenvevo.merchant.reader.di.hilt

import com.fenvevo.affiliate.AffiliateHelper
import com.fenvevo.merchant.reader.api.ReaderAffiliateHelper
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
interface HiltAffiliateHelperModule {

    @Binds
    @Singleton
    fun bindAffiliateHelper(
        affiliateHelper: ReaderAffiliateHelper,
    ): AffiliateHelper
}
