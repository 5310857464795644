package com.fenvevo.merchant.reader.offline

import com.fenvevo.contract.offline.network.OfflineOkHttpProviderContract

import javax.inject.Inject

import okhttp3.OkHttpClient

/**
 * Implementation of OfflineOkHttpProviderContract that hands the injected
 * OkHttpClient to the offline module.
 */
class OfflineOkHttpProvider @Inject constructor(
    private val okHttpClient: OkHttpClient
) : OfflineOkHttpProviderContract {

    /**
     * Returns the same injected client on every call and never builds a new one.
     */
    override fun provideOkHttpClient(): OkHttpClient = okHttpClient

}
