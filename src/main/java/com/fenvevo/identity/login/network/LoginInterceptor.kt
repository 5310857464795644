package com.fenvevo.identity.login.network

import okhttp3.Interceptor
import okhttp3.Response

/** Interceptor added to the JSON-RPC login call. */
class LoginInterceptor : Interceptor {
    // Nothing in the callers says what it changes, so the login request passes through unchanged.
    override fun intercept(chain: Interceptor.Chain): Response = chain.proceed(chain.request())
}
