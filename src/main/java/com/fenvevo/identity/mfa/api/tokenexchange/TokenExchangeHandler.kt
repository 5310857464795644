package com.fenvevo.identity.mfa.api.tokenexchange

import androidx.fragment.app.FragmentActivity

import com.fenvevo.identity.mfa.api.featurecontext.MfaFeatureContext
import com.fenvevo.observabilitylib.tracking.trace.Span

import okhttp3.Response

/**
 * executeRequest takes the access token as a parameter because the request is repeated with a new
 * elevated token. The lambda may therefore run more than once, so it must not capture a fixed
 * token or consume one-shot state. Failures surface as MFAException, which is an IOException, so
 * existing IOException handling also catches them.
 */
interface TokenExchangeHandler {
    /**
     * Use this method for any requests which require elevated tokens to succeed.
     *
     * It takes care of using a token exchange flow to gain a new elevated token and
     * repeating your request with it.
     */
    @Throws(MFAException::class)
    suspend fun <T> repeatRequestIfElevatedTokenRequired(
        tokenScopes: List<String>,
        cacheInfo: TokenExchangeCacheInfo? = null,
        featureContext: MfaFeatureContext = MfaFeatureContext(),
        parentSpan: Span? = null,
        executeRequest: suspend (accessToken: String) -> retrofit2.Response<T>,
    ): retrofit2.Response<T>

    /**
     * Use this method for any OkHttp requests which require elevated tokens to succeed.
     *
     * It takes care of using a token exchange flow to gain a new elevated token and
     * repeating your request with it.
     */
    @Throws(MFAException::class)
    suspend fun repeatOkHttpRequestIfElevatedTokenRequired(
        tokenScopes: List<String>,
        cacheInfo: TokenExchangeCacheInfo? = null,
        featureContext: MfaFeatureContext = MfaFeatureContext(),
        parentSpan: Span? = null,
        executeRequest: suspend (accessToken: String) -> Response,
    ): Response

    /**
     * Requests an elevated token for the given action and returns it.
     */
    @Throws(MFAException::class)
    suspend fun requestElevatedTokenForAction(
        tokenScopes: List<String>,
        actionType: String,
        authorizationDetailsJsonString: String,
        acrValues: String = "aal3",
        featureContext: MfaFeatureContext = MfaFeatureContext(),
        parentSpan: Span? = null,
    ): String

    /**
     * Sets the caller activity used in the token exchange flow.
     */
    fun initCallerActivity(activity: FragmentActivity)

    // Clears the caller activity set by initCallerActivity
    fun clearCallerActivity()
}
