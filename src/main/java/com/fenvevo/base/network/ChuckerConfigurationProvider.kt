package com.fenvevo.base.network

import okhttp3.Interceptor

/**
 * The Chucker (HTTP inspector) interceptor to add to OkHttp clients, or null for none.
 */
interface ChuckerConfigurationProvider {
    val chuckerInterceptor: Interceptor?
}
