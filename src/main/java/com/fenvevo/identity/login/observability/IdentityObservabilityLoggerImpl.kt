/*
 * Builds login-related events and metrics and sends them directly to an injected
 * ObservabilityProvider. Login step reporting goes through logLoginMobileSteps, which assembles a
 * fixed label set, takes the country from LocaleUtils when none is passed, and appends error class
 * and cause labels. logFailedAuth reuses it with fixed values for a failed new-auth step. The
 * access-token, invalid-token and logout methods each send an event and a metric under one name
 * with one label map. logException only forwards to the exception logger.
 */
package com.fenvevo.identity.login.observability

import com.fenvevo.android.logging.Log
import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.core.datetime.utils.LocaleUtils
import com.fenvevo.observabilitylib.ObservabilityProvider
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.tracking.event.LogEvent
import com.fenvevo.observabilitylib.tracking.event.LogLevel
import com.fenvevo.observabilitylib.tracking.exception.LogException
import com.fenvevo.observabilitylib.tracking.metric.LogMetric

import java.util.Locale

import javax.inject.Inject

class IdentityObservabilityLoggerImpl @Inject constructor(
    private val observabilityProvider: ObservabilityProvider,
    private val localeUtils: LocaleUtils
) : IdentityObservabilityLogger {

    override fun logLoginMobileSteps(
        isAutoLogin: Boolean,
        step: String,
        country: String?,
        isSuccess: Boolean,
        isNewAuthLogin: Boolean,
        error: Throwable?
    ) {
        // This debug line prints every argument except error.
        Log.d("logLoginMobileSteps() called with: isAutoLogin = $isAutoLogin, step = $step, country = $country, isSuccess = $isSuccess, isNewAuthLogin = $isNewAuthLogin")
        // A null country is replaced here with the current locale's country from LocaleUtils
        // before the labels are built.
        val stepLabels = createMobileLoginStepLabels(
            isAutoLogin = isAutoLogin,
            step = step,
            country = country ?: localeUtils.currentLocale().country,
            isSuccess = isSuccess,
            isNewAuthLogin = isNewAuthLogin
        )
        // Appends error_domain and error_reason only when a throwable is given; stepLabels keys
        // come first and none of them clash with these two.
        val errorLabelsForEvent = error?.let { createErrorParameters(it) }
        // Only an event is sent here and no metric. The level depends only on error: a step with
        // isSuccess = false and no error is logged at INFO.
        observabilityProvider.eventLogger.logEventSupport(
            LogEvent(
                name = "mobile_login_steps",
                parameters = stepLabels + (errorLabelsForEvent ?: emptyMap()),
                level = if (error == null) LogLevel.INFO else LogLevel.ERROR
            )
        )
    }

    /**
     * One label map, holding only the success flag, is shared by the event and the metric.
     */
    override fun logAccessTokenCheck(isSuccessful: Boolean) {
        val labels = buildMap {
            put(LoginFlowLogKeys.LOG_SUCCESS, LogParameterValue.BooleanLiteral(isSuccessful))
        }

        // This sentence-like name, with spaces and a colon, is used verbatim as both the event
        // name and the metric name.
        val eventName = "ACCESSTOKEN: Check is valid when coming to foreground"
        val event = LogEvent(
            name = eventName,
            parameters = labels,
            level = LogLevel.INFO
        )

        val metric = LogMetric(
            name = eventName,
            parameters = labels
        )

        observabilityProvider.eventLogger.logEventSupport(event)
        observabilityProvider.metricLogger.logMetricSupport(metric)
    }

    override fun logException(name: String, throwable: Throwable) {
        observabilityProvider.exceptionLogger.logExceptionSupport(
            LogException(
                name = name,
                error = throwable
            )
        )
    }

    /**
     * Always reports the "auth" step as failed, with login_version app_auth and auto_login false.
     * Because country is null, the locale fallback in logLoginMobileSteps applies. The event is
     * ERROR only when errorDomain is non-null.
     */
    override fun logFailedAuth(errorDomain: Throwable?) {
        Log.d("logFailedAuth() called with: errorDomain = $errorDomain")
        logLoginMobileSteps(
            isAutoLogin = false,
            step = LoginFlowLogKeys.AUTH_LOGIN_STEP,
            country = null,
            isSuccess = false,
            isNewAuthLogin = true,
            error = errorDomain
        )
    }

    /**
     * The event is built without a level, so it gets LogEvent's default level. The metric reuses
     * the same single action label under login_flow.
     */
    override fun logInvalidTokenCallback() {
        val params = mapOf(
            LoginFlowLogKeys.KEY_ACTION to
                    LogParameterValue.StringLiteral(LoginFlowLogKeys.ACTION_INVALID_TOKEN_CALLBACK)
        )
        observabilityProvider.eventLogger.logEventSupport(
            LogEvent(name = LoginFlowLogKeys.LOGIN_FLOW, parameters = params)
        )
        observabilityProvider.metricLogger.logMetricSupport(
            LogMetric(
                name = LoginFlowLogKeys.LOGIN_FLOW, parameters = params
            )
        )
    }

    /**
     * auth_type is always sso here, whatever auth the session used. Event and metric share name
     * and labels.
     */
    override fun logLogout() {
        val labels = HashMap<String, LogParameterValue>()
        val metricName = LoginFlowLogKeys.LOGOUT_FLOW
        labels[LoginFlowLogKeys.KEY_ACTION] =
            LogParameterValue.StringLiteral(LoginFlowLogKeys.ACTION_LOGOUT_CLICKED)
        labels[LoginFlowLogKeys.KEY_AUTH_TYPE] =
            LogParameterValue.StringLiteral(LoginFlowLogKeys.AUTH_TYPE_SSO)

        val event = LogEvent(
            name = metricName,
            parameters = labels,
            level = LogLevel.INFO
        )
        val metric = LogMetric(
            name = metricName,
            parameters = labels
        )

        observabilityProvider.eventLogger.logEventSupport(event)
        observabilityProvider.metricLogger.logMetricSupport(metric)
    }

    /**
     * Same shape as logInvalidTokenCallback, and only the action value differs.
     */
    override fun logOpenLoginForInvalidToken() {
        val params = mapOf(
            LoginFlowLogKeys.KEY_ACTION to
                    LogParameterValue.StringLiteral(LoginFlowLogKeys.ACTION_OPEN_LOGIN_FOR_INVALID_TOKEN)
        )
        observabilityProvider.eventLogger.logEventSupport(
            LogEvent(name = LoginFlowLogKeys.LOGIN_FLOW, parameters = params)
        )
        observabilityProvider.metricLogger.logMetricSupport(
            LogMetric(
                name = LoginFlowLogKeys.LOGIN_FLOW, parameters = params
            )
        )
    }

    /**
     * Only the reason key comes from LoginFlowLogKeys. Its value "error_reason" equals the literal
     * key used in AppAuthObservabilityLoggingContract, so both files emit the same label names.
     */
    private fun createErrorParameters(error: Throwable?) = mapOf(
        "error_domain" to error?.javaClass?.toString().observabilityStringValueOrEmpty(),
        LoginFlowLogKeys.LOG_ERROR_REASON to error?.cause?.toString().observabilityStringValueOrEmpty(),
    )

    /**
     * The step always goes under failed_step, even when isSuccess is true. For example,
     * isNewAuthLogin = false with step "cubeLogin" gives login_version "cube" and failed_step
     * "cubeLogin".
     */
    private fun createMobileLoginStepLabels(
        isAutoLogin: Boolean, step: String, country: String?, isSuccess: Boolean, isNewAuthLogin: Boolean
    ): Map<String, LogParameterValue> {
        val loginVersion = if (isNewAuthLogin) {
            LoginFlowLogKeys.LOG_VALUE_APP_AUTH
        } else {
            LoginFlowLogKeys.LOG_VALUE_CUBE
        }
        return mapOf(
            LoginFlowLogKeys.LOGIN_VERSION to LogParameterValue.StringLiteral(loginVersion),
            LoginFlowLogKeys.LOG_FAILED_STEP to LogParameterValue.StringLiteral(step),
            LoginFlowLogKeys.LOG_AUTO_LOGIN to LogParameterValue.BooleanLiteral(isAutoLogin),
            "country_code" to LogParameterValue.StringLiteral(country ?: Locale.getDefault().country),
            LoginFlowLogKeys.LOG_SUCCESS to LogParameterValue.BooleanLiteral(isSuccess),
            "logger" to LogParameterValue.StringLiteral("observabilitykit")
        )
    }
}
