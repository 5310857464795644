/*
 * Reports login and signup flow milestones in two ways: start, step and finish calls into
 * LoginTracer, and event-plus-metric pairs on the ObservabilityProvider. Most methods choose the
 * name signup_flow or login_flow from isSignup and an auth_type of sso or in_app from
 * isSSOEnabled. They then send one fresh label map as both an event and a metric. logStartedFlow
 * chains the tracer start, an optional click log and the presented log in that order.
 * logFlowResult and the two cancel methods close the tracer's flow before logging.
 * autoLoginStarted, appAuthLoginStarted and appAuthLoginFinished only touch the tracer and send
 * nothing to the provider.
 */
package com.fenvevo.identity.login.observability

import com.fenvevo.observabilitylib.ObservabilityProvider
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.tracking.event.LogEvent
import com.fenvevo.observabilitylib.tracking.event.LogLevel
import com.fenvevo.observabilitylib.tracking.metric.LogMetric

import javax.inject.Inject
import javax.inject.Singleton

/**
 * One instance per component; it holds no mutable fields, only the two injected collaborators.
 */
@Singleton
class LoginFlowObservabilityTracker @Inject constructor(
    private val observabilityProvider: ObservabilityProvider,
    private val loginTracer: LoginTracer
) : LoginFlowTracker {

    /**
     * The tracer is told first, then the labels are built. The level is ERROR only when error is
     * non-null, so a call with only errorDescription still logs at INFO.
     */
    override fun logFlowResult(
        isSignup: Boolean, isSSOEnabled: Boolean, error: Throwable?, isAutoLogin: Boolean, errorDescription: String?
    ) {
        loginTracer.authenticationFlowFinished(
            isSignup = isSignup,
            isSSOEnabled = isSSOEnabled,
            error = error,
            isAutoLogin = isAutoLogin
        )
        val eventNameAndMetricName = if (isSignup) LoginFlowLogKeys.SIGNUP_FLOW else LoginFlowLogKeys.LOGIN_FLOW
        val labels = HashMap<String, LogParameterValue>()
        val authType = if (isSSOEnabled) LoginFlowLogKeys.AUTH_TYPE_SSO else LoginFlowLogKeys.AUTH_TYPE_IN_APP
        labels[LoginFlowLogKeys.KEY_ACTION] =
            LogParameterValue.StringLiteral(LoginFlowLogKeys.ACTION_AUTH_FINISHED)
        labels[LoginFlowLogKeys.KEY_AUTH_TYPE] = LogParameterValue.StringLiteral(authType)
        // The error label is simpleName plus message, for example IllegalStateException("boom")
        // gives "IllegalStateException: boom". A null message leaves just "IllegalStateException".
        error?.let {
            val errorClass = it.javaClass.simpleName
            labels[LoginFlowLogKeys.KEY_ERROR] = LogParameterValue.StringLiteral(
                if (error.message != null) "$errorClass: ${error.message}" else errorClass
            )
        }
        // The description is added only when non-null and does not affect the level.
        if (errorDescription != null) {
            labels[LoginFlowLogKeys.KEY_ERROR_DESCRIPTION] = LogParameterValue.StringLiteral(errorDescription)
        }

        observabilityProvider.eventLogger.logEventSupport(
            LogEvent(
                name = eventNameAndMetricName,
                parameters = labels,
                level = if (error == null) LogLevel.INFO else LogLevel.ERROR
            )
        )
        // The metric receives the same map, including the error and description labels when they
        // are present.
        observabilityProvider.metricLogger.logMetricSupport(
            LogMetric(name = eventNameAndMetricName, parameters = labels)
        )
    }

    /**
     * view is signup or login, following isSignup.
     */
    override fun logPresentedFlow(isSignup: Boolean, isSSOEnabled: Boolean) {
        val eventNameAndMetricName = if (isSignup) LoginFlowLogKeys.SIGNUP_FLOW else LoginFlowLogKeys.LOGIN_FLOW
        val view = when { isSignup -> LoginFlowLogKeys.VIEW_SIGNUP; else -> LoginFlowLogKeys.VIEW_LOGIN }
        val authType = if (isSSOEnabled) LoginFlowLogKeys.AUTH_TYPE_SSO else LoginFlowLogKeys.AUTH_TYPE_IN_APP
        val labels = HashMap<String, LogParameterValue>()
        labels[LoginFlowLogKeys.KEY_ACTION] = LogParameterValue.StringLiteral(LoginFlowLogKeys.ACTION_PRESENT)
        labels[LoginFlowLogKeys.KEY_VIEW] = LogParameterValue.StringLiteral(view)
        labels[LoginFlowLogKeys.KEY_AUTH_TYPE] = LogParameterValue.StringLiteral(authType)

        observabilityProvider.eventLogger.logEventSupport(
            LogEvent(name = eventNameAndMetricName, parameters = labels, level = LogLevel.INFO)
        )
        observabilityProvider.metricLogger.logMetricSupport(
            LogMetric(name = eventNameAndMetricName, parameters = labels)
        )
    }

    /**
     * Order: tracer start, then a click log only for signup or SSO, then the presented log. A
     * plain in-app login (false, false) sends only the present pair.
     */
    override fun logStartedFlow(isSignup: Boolean, isSSOEnabled: Boolean) {
        loginTracer.authenticationFlowStarted(isSignup, isSSOEnabled)
        if (isSignup || isSSOEnabled) {
            logButtonClicked(isSignup, isSSOEnabled)
        }
        logPresentedFlow(isSignup = isSignup, isSSOEnabled = isSSOEnabled)
    }

    /**
     * Only the tracer is informed, and no event or metric is sent.
     */
    override fun autoLoginStarted() {
        loginTracer.authenticationStarted(type = AuthType.AUTO_LOGIN)
    }

    /**
     * action is signup_clicked or login_clicked, under the matching flow name.
     */
    override fun logButtonClicked(isSignup: Boolean, isSSOEnabled: Boolean) {
        val labels = HashMap<String, LogParameterValue>()
        val eventNameAndMetricName = if (isSignup) LoginFlowLogKeys.SIGNUP_FLOW else LoginFlowLogKeys.LOGIN_FLOW
        val action = if (isSignup) LoginFlowLogKeys.ACTION_SIGNUP_CLICKED else LoginFlowLogKeys.ACTION_LOGIN_CLICKED
        val authType = if (isSSOEnabled) LoginFlowLogKeys.AUTH_TYPE_SSO else LoginFlowLogKeys.AUTH_TYPE_IN_APP
        labels[LoginFlowLogKeys.KEY_ACTION] = LogParameterValue.StringLiteral(action)
        labels[LoginFlowLogKeys.KEY_AUTH_TYPE] = LogParameterValue.StringLiteral(authType)

        observabilityProvider.eventLogger.logEventSupport(
            LogEvent(name = eventNameAndMetricName, parameters = labels, level = LogLevel.INFO)
        )
        observabilityProvider.metricLogger.logMetricSupport(
            LogMetric(name = eventNameAndMetricName, parameters = labels)
        )
    }

    /**
     * auto_login is added only for login. With isSignup = true it is left out even if isAutoLogin
     * is true.
     */
    override fun logMainScreenPresentation(isSignup: Boolean, isSSOEnabled: Boolean, isAutoLogin: Boolean) {
        val labels = HashMap<String, LogParameterValue>()
        val eventNameAndMetricName = if (isSignup) LoginFlowLogKeys.SIGNUP_FLOW else LoginFlowLogKeys.LOGIN_FLOW
        val authType = if (isSSOEnabled) LoginFlowLogKeys.AUTH_TYPE_SSO else LoginFlowLogKeys.AUTH_TYPE_IN_APP
        labels[LoginFlowLogKeys.KEY_ACTION] = LogParameterValue.StringLiteral(LoginFlowLogKeys.ACTION_PRESENT)
        labels[LoginFlowLogKeys.KEY_VIEW] = LogParameterValue.StringLiteral(LoginFlowLogKeys.VIEW_MAIN)
        labels[LoginFlowLogKeys.KEY_AUTH_TYPE] = LogParameterValue.StringLiteral(authType)

        if (!isSignup) {
            labels[LoginFlowLogKeys.LOG_AUTO_LOGIN] = LogParameterValue.BooleanLiteral(isAutoLogin)
        }

        observabilityProvider.eventLogger.logEventSupport(
            LogEvent(name = eventNameAndMetricName, parameters = labels, level = LogLevel.INFO)
        )
        observabilityProvider.metricLogger.logMetricSupport(
            LogMetric(name = eventNameAndMetricName, parameters = labels)
        )
    }

    /**
     * Same as the other present logs, but with view complete_profile.
     */
    override fun logCompleteProfilePresentation(isSignup: Boolean, isSSOEnabled: Boolean) {
        val labels = HashMap<String, LogParameterValue>()
        val authType = if (isSSOEnabled) LoginFlowLogKeys.AUTH_TYPE_SSO else LoginFlowLogKeys.AUTH_TYPE_IN_APP
        labels[LoginFlowLogKeys.KEY_ACTION] = LogParameterValue.StringLiteral(LoginFlowLogKeys.ACTION_PRESENT)
        labels[LoginFlowLogKeys.KEY_VIEW] = LogParameterValue.StringLiteral(LoginFlowLogKeys.VIEW_COMPLETE_PROFILE)
        labels[LoginFlowLogKeys.KEY_AUTH_TYPE] = LogParameterValue.StringLiteral(authType)
        val eventNameAndMetricName = if (isSignup) LoginFlowLogKeys.SIGNUP_FLOW else LoginFlowLogKeys.LOGIN_FLOW

        observabilityProvider.eventLogger.logEventSupport(
            LogEvent(name = eventNameAndMetricName, parameters = labels, level = LogLevel.INFO)
        )
        observabilityProvider.metricLogger.logMetricSupport(
            LogMetric(name = eventNameAndMetricName, parameters = labels)
        )
    }

    /**
     * Always logs an in-app login click (login_flow, login_clicked, in_app), and the tracer is not
     * called.
     */
    override fun logLoginClicked() {
        logButtonClicked(isSignup = false, isSSOEnabled = false)
    }

    /**
     * Event only, with no metric and no auth_type, always under login_flow. The action label
     * appears only when afterAction is non-null.
     */
    override fun logLoginStartedFromScreen(screenName: String, afterAction: String?) {
        val labels = HashMap<String, LogParameterValue>()
        labels[LoginFlowLogKeys.KEY_SCREEN] = LogParameterValue.StringLiteral(screenName)

        if (afterAction != null) {
            labels[LoginFlowLogKeys.KEY_ACTION] = LogParameterValue.StringLiteral(afterAction)
        }

        observabilityProvider.eventLogger.logEventSupport(
            LogEvent(
                name = LoginFlowLogKeys.LOGIN_FLOW, parameters = labels, level = LogLevel.INFO
            )
        )
    }

    /**
     * auth_type is always sso, and the action is whatever the caller passes.
     */
    override fun logSignUpProcess(action: String) {
        val labels = HashMap<String, LogParameterValue>()
        labels[LoginFlowLogKeys.KEY_ACTION] = LogParameterValue.StringLiteral(action)
        labels[LoginFlowLogKeys.KEY_AUTH_TYPE] = LogParameterValue.StringLiteral(LoginFlowLogKeys.AUTH_TYPE_SSO)

        observabilityProvider.eventLogger.logEventSupport(
            LogEvent(name = LoginFlowLogKeys.SIGNUP_FLOW, parameters = labels, level = LogLevel.INFO)
        )
        observabilityProvider.metricLogger.logMetricSupport(
            LogMetric(name = LoginFlowLogKeys.SIGNUP_FLOW, parameters = labels)
        )
    }

    /**
     * The tracer records CANCELLED first. errorCode is stringified (3 becomes "3") and a null
     * description becomes "", so both keys are always present. The level stays INFO.
     */
    override fun logSSOSignupFlowCancel(errorCode: Int, errorDescription: String?) {
        loginTracer.authenticationFinished(result = AuthResult.CANCELLED)
        val labels = HashMap<String, LogParameterValue>()
        labels[LoginFlowLogKeys.KEY_ACTION] = LogParameterValue.StringLiteral(LoginFlowLogKeys.ACTION_AUTH_CANCELED)
        labels[LoginFlowLogKeys.KEY_ERROR_CODE] = LogParameterValue.StringLiteral(errorCode.toString())
        labels[LoginFlowLogKeys.KEY_ERROR_DESCRIPTION] = LogParameterValue.StringLiteral(errorDescription.orEmpty())

        observabilityProvider.eventLogger.logEventSupport(
            LogEvent(name = LoginFlowLogKeys.SIGNUP_FLOW, parameters = labels, level = LogLevel.INFO)
        )
        observabilityProvider.metricLogger.logMetricSupport(
            LogMetric(name = LoginFlowLogKeys.SIGNUP_FLOW, parameters = labels)
        )
    }

    /**
     * Unlike the signup cancel, this sends no error code or description labels.
     */
    override fun logSSOLoginFlowCancel() {
        loginTracer.authenticationFinished(result = AuthResult.CANCELLED)
        val labels = HashMap<String, LogParameterValue>()
        labels[LoginFlowLogKeys.KEY_ACTION] = LogParameterValue.StringLiteral(LoginFlowLogKeys.ACTION_AUTH_CANCELED)

        observabilityProvider.eventLogger.logEventSupport(
            LogEvent(name = LoginFlowLogKeys.LOGIN_FLOW, parameters = labels, level = LogLevel.INFO)
        )
        observabilityProvider.metricLogger.logMetricSupport(
            LogMetric(name = LoginFlowLogKeys.LOGIN_FLOW, parameters = labels)
        )
    }

    /**
     * The flag goes in as the is_refactored_login value under the login_refactor name.
     */
    override fun logRefactoredLogin(isSSOLoginActivity: Boolean) {
        val labels = HashMap<String, LogParameterValue>()
        labels[LoginFlowLogKeys.KEY_IS_REFACTORED_LOGIN] = LogParameterValue.BooleanLiteral(isSSOLoginActivity)

        observabilityProvider.eventLogger.logEventSupport(
            LogEvent(name = LoginFlowLogKeys.LOGIN_REFACTOR, parameters = labels, level = LogLevel.INFO)
        )
        observabilityProvider.metricLogger.logMetricSupport(
            LogMetric(name = LoginFlowLogKeys.LOGIN_REFACTOR, parameters = labels)
        )
    }

    /**
     * Maps isError to ERROR or SUCCESS for the CUBE step on the tracer only. It closes the step
     * opened by appAuthLoginStarted.
     */
    override fun appAuthLoginFinished(isError: Boolean) {
        loginTracer.authenticationStepFinished(
            step = AuthStep.CUBE,
            result = if (isError) AuthResult.ERROR else AuthResult.SUCCESS
        )
    }

    /**
     * Opens the CUBE step that appAuthLoginFinished closes.
     */
    override fun appAuthLoginStarted() {
        loginTracer.authenticationStepStarted(step = AuthStep.CUBE)
    }
}
