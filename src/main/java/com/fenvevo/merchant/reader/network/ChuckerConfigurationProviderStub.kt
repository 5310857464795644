/*
 * Supplies no Chucker interceptor to the HTTP setup, because its getter returns null on every
 * read.
 */
package com.fenvevo.merchant.reader.network

import com.fenvevo.base.network.ChuckerConfigurationProvider

import javax.inject.Inject

import okhttp3.Interceptor

class ChuckerConfigurationProviderStub @Inject constructor(): ChuckerConfigurationProvider {

    override val chuckerInterceptor: Interceptor?
        get() = null
}
