/*
 * Adds the device id header to each receipts request, then adds a bearer Authorization header when
 * the token provider yields a token, and sends the request on.
 */
package com.fenvevo.receipts.core.network.common

import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.identity.auth.api.token.extensions.getAccessToken
import com.fenvevo.identity.auth.api.token.provider.TokenProvider
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response
import javax.inject.Inject

/** Signs receipts requests with the merchant's access token and names the device. */
class ReceiptsCoreNetworkInterceptor @Inject constructor(
    private val deviceInformation: DeviceInformation,
    private val tokenProvider: TokenProvider,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
            .addHeader("x-sumup-device-id", deviceInformation.deviceId)
        // runBlocking blocks the calling thread until the suspending token lookup returns; a null
        // token leaves out the Authorization header.
        runBlocking { tokenProvider.getAccessToken() }?.let { builder.addHeader("Authorization", "Bearer $it") }
        return chain.proceed(builder.build())
    }
}
