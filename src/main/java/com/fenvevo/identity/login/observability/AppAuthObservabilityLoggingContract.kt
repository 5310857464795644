/*
 * Sends auth token-refresh outcomes and unexpected errors to the observability provider. A refresh
 * result goes out twice: first as a metric labelled with success, error type and the DPoP flag,
 * then as an event with the same labels plus the error's class and cause when a throwable is
 * given. Both collaborators are dagger Lazy values resolved with get() inside each call, so the
 * provider and flags are only obtained once a log method runs.
 */
package com.fenvevo.identity.login.observability

import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.identity.auth.api.contracts.AuthFeatureFlagsContract
import com.fenvevo.identity.auth.api.contracts.AuthLoggingContract
import com.fenvevo.identity.auth.api.sso.model.response.error.ImpersonationError
import com.fenvevo.identity.auth.api.sso.model.response.error.TokenError
import com.fenvevo.observabilitylib.ObservabilityProvider
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.tracking.event.LogEvent
import com.fenvevo.observabilitylib.tracking.event.LogLevel
import com.fenvevo.observabilitylib.tracking.exception.LogException
import com.fenvevo.observabilitylib.tracking.metric.LogMetric

import dagger.Lazy

import javax.inject.Inject

class AppAuthObservabilityLoggingContract @Inject constructor(
    private val observabilityProvider: Lazy<ObservabilityProvider>,
    private val authFeatureFlagsContract: Lazy<AuthFeatureFlagsContract>
) : AuthLoggingContract {

    override fun logTokenRefreshResult(isSuccess: Boolean, tokenError: TokenError?, errorDomain: Throwable?) {
        // A null tokenError maps to an empty value rather than dropping the key, so error_type is
        // present in every metric and event.
        val errorTypeValue = when (tokenError) {
            null -> LogParameterValue.Empty
            is TokenError.NetworkError -> LogParameterValue.StringLiteral("network")
            is TokenError.UnrecoverableError -> LogParameterValue.StringLiteral("invalid_token")
            is TokenError.GenericError -> LogParameterValue.StringLiteral("other")
            ImpersonationError.ImpersonationRequiredError -> LogParameterValue.StringLiteral("impersonation_required")
        }
        // The DPoP flag is read when this method is called, and this one map feeds both the metric
        // and the event.
        val statusLabelsForMetric = mapOf(
            "success" to LogParameterValue.BooleanLiteral(isSuccess),
            "error_type" to errorTypeValue,
            "description" to LogParameterValue.StringLiteral(
                "dpopEnabled=${authFeatureFlagsContract.get().useDPoPRefreshTokens()}"
            )
        )
        observabilityProvider.get().metricLogger.logMetricSupport(
            LogMetric(
                name = "mobile_identity_token_refresh",
                parameters = statusLabelsForMetric
            )
        )
        // Error labels exist only when errorDomain is non-null, and they carry the throwable's
        // class and cause, never its message.
        val errorLabelsForEvent = errorDomain?.let { createErrorParameters(it) }
        // The level is ERROR if either errorDomain or tokenError is non-null, so isSuccess = false
        // with both null still logs at INFO.
        observabilityProvider.get().eventLogger.logEventSupport(
            LogEvent(
                name = "mobile_identity_token_refresh",
                parameters = statusLabelsForMetric + (errorLabelsForEvent ?: emptyMap()),
                level = if (errorDomain == null && tokenError == null) LogLevel.INFO else LogLevel.ERROR
            )
        )
    }

    /**
     * Forwards the name and throwable unchanged to the exception logger, with no metric or event.
     */
    override fun logUnexpectedError(name: String, throwable: Throwable) {
        observabilityProvider.get().exceptionLogger.logExceptionSupport(
            LogException(
                name = name,
                error = throwable
            )
        )
    }

    /**
     * error_domain takes Class.toString(), for example "class java.io.IOException". error_reason
     * takes the cause's toString(), and when there is no cause a null goes into
     * observabilityStringValueOrEmpty.
     */
    private fun createErrorParameters(error: Throwable?) = mapOf(
        "error_domain" to error?.javaClass?.toString().observabilityStringValueOrEmpty(),
        "error_reason" to error?.cause?.toString().observabilityStringValueOrEmpty(),
    )
}
