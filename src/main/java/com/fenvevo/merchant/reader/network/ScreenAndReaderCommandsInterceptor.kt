package com.fenvevo.merchant.reader.network

import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi
import okhttp3.Interceptor
import okhttp3.Response

/** Interceptor on every JSON-RPC call, given the reader observability and the current hardware URL. */
class ScreenAndReaderCommandsInterceptor(
    private val observabilityAdapter: ReaderObservabilityAdapterApi,
    private val hardwareUrl: String,
) : Interceptor {
    // What it reads of the screen and reader commands is not known from its callers: calls pass through unchanged.
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
