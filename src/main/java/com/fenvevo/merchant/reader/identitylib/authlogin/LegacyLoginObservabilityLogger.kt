/*
 * Reports the steps of a legacy login flow as analytics events that all share one event name. An
 * "action" key tells the steps apart, and optional keys carry login type, result, reason, error
 * type and description. Each public method builds a string map and ends in a single
 * ObservabilityContract.trackEvent call. No state is kept between calls, so the methods may be
 * called in any order. Optional fields are added only when they are non-null, so a failure without
 * details carries just its action, result and reason.
 */
package com.fenvevo.merchant.reader.identitylib.authlogin

import com.fenvevo.contract.contracts.ObservabilityContract
import javax.inject.Inject

/**
 * Every event uses this one name, so consumers must tell the steps apart by the action value.
 */
private const val EVENT_NAME = "reader_sdk_legacy_login_flow"

private const val KEY_ACTION = "action"

private const val KEY_LOGIN_TYPE = "login_type"

private const val KEY_RESULT = "result"

private const val KEY_REASON = "reason"

private const val KEY_ERROR_TYPE = "error_type"

private const val KEY_DESCRIPTION = "description"

private const val ACTION_LOGIN_STARTED = "login_started"

private const val ACTION_LOGIN_COMPLETED = "login_completed"

private const val ACTION_LOGIN_VALIDATION_FAILED = "login_validation_failed"

private const val ACTION_AFFILIATE_LOGIN_FINALIZATION_STARTED = "affiliate_login_finalization_started"

private const val ACTION_AFFILIATE_LOGIN_FINALIZATION_COMPLETED = "affiliate_login_finalization_completed"

private const val ACTION_SECURITY_PATCH_UPDATE_COMPLETED = "security_patch_update_completed"

private const val ACTION_USER_UPDATED = "user_updated"

private const val LOGIN_TYPE_AUTO = "auto"

private const val LOGIN_TYPE_MANUAL = "manual"

private const val RESULT_SUCCESS = "success"

private const val RESULT_FAILURE = "failure"

private const val REASON_EMAIL_MISSING = "email_missing"

private const val REASON_EMAIL_INVALID = "email_invalid"

private const val REASON_PASSWORD_MISSING = "password_missing"

private const val REASON_BACKEND_IO_ERROR = "backend_io_error"

private const val REASON_BACKEND_ERROR = "backend_error"

/**
 * Holds no state beyond the injected contract, so one instance can be reused across login
 * attempts.
 */
class LegacyLoginObservabilityLogger @Inject constructor(
    private val observabilityContract: ObservabilityContract,
) {

    fun logLoginStarted(isAutoLogin: Boolean) {
        observabilityContract.trackEvent(
            EVENT_NAME,
            mapOf(
                KEY_ACTION to ACTION_LOGIN_STARTED,
                KEY_LOGIN_TYPE to loginType(isAutoLogin),
            ),
        )
    }

    /**
     * The three validation methods differ only in the reason they pass, and none of them includes
     * a login type.
     */
    fun logValidationEmailMissing() = logValidationFailed(REASON_EMAIL_MISSING)

    fun logValidationEmailInvalid() = logValidationFailed(REASON_EMAIL_INVALID)

    fun logValidationPasswordMissing() = logValidationFailed(REASON_PASSWORD_MISSING)

    fun logLoginSucceeded(isAutoLogin: Boolean) {
        observabilityContract.trackEvent(
            EVENT_NAME,
            mapOf(
                KEY_ACTION to ACTION_LOGIN_COMPLETED,
                KEY_LOGIN_TYPE to loginType(isAutoLogin),
                KEY_RESULT to RESULT_SUCCESS,
            ),
        )
    }

    /**
     * Uses the same action as logLoginSucceeded, so only result "failure" and the reason separate
     * the two. Example: isIoError true, errorType null, description "timeout" sends action,
     * login_type, result, reason backend_io_error and description, with no error_type key.
     */
    fun logLoginFailed(
        isAutoLogin: Boolean,
        isIoError: Boolean,
        errorType: String? = null,
        description: String? = null,
    ) {
        observabilityContract.trackEvent(
            EVENT_NAME,
            buildMap {
                put(KEY_ACTION, ACTION_LOGIN_COMPLETED)
                put(KEY_LOGIN_TYPE, loginType(isAutoLogin))
                put(KEY_RESULT, RESULT_FAILURE)
                put(KEY_REASON, if (isIoError) REASON_BACKEND_IO_ERROR else REASON_BACKEND_ERROR)
                // A null value is skipped rather than sent, so the key is absent instead of blank.
                errorType?.let { put(KEY_ERROR_TYPE, it) }
                description?.let { put(KEY_DESCRIPTION, it) }
            },
        )
    }

    fun logAffiliateFinalizationStarted() {
        observabilityContract.trackEvent(
            EVENT_NAME,
            mapOf(KEY_ACTION to ACTION_AFFILIATE_LOGIN_FINALIZATION_STARTED),
        )
    }

    /**
     * Here reason is free text from the caller, whereas logLoginFailed picks its reason from two
     * fixed values.
     */
    fun logAffiliateFinalizationCompleted(
        success: Boolean,
        reason: String? = null,
        errorType: String? = null,
        description: String? = null,
    ) {
        observabilityContract.trackEvent(
            EVENT_NAME,
            buildMap {
                put(KEY_ACTION, ACTION_AFFILIATE_LOGIN_FINALIZATION_COMPLETED)
                put(KEY_RESULT, if (success) RESULT_SUCCESS else RESULT_FAILURE)
                reason?.let { put(KEY_REASON, it) }
                errorType?.let { put(KEY_ERROR_TYPE, it) }
                description?.let { put(KEY_DESCRIPTION, it) }
            },
        )
    }

    fun logUserUpdated() {
        observabilityContract.trackEvent(
            EVENT_NAME,
            mapOf(KEY_ACTION to ACTION_USER_UPDATED),
        )
    }

    fun logSecurityPatchUpdateCompleted(
        success: Boolean,
        errorType: String? = null,
        description: String? = null,
    ) {
        observabilityContract.trackEvent(
            EVENT_NAME,
            buildMap {
                put(KEY_ACTION, ACTION_SECURITY_PATCH_UPDATE_COMPLETED)
                put(KEY_RESULT, if (success) RESULT_SUCCESS else RESULT_FAILURE)
                errorType?.let { put(KEY_ERROR_TYPE, it) }
                description?.let { put(KEY_DESCRIPTION, it) }
            },
        )
    }

    private fun logValidationFailed(reason: String) {
        observabilityContract.trackEvent(
            EVENT_NAME,
            mapOf(
                KEY_ACTION to ACTION_LOGIN_VALIDATION_FAILED,
                KEY_REASON to reason,
            ),
        )
    }

    /**
     * Maps the flag to auto or manual for start, success and failure events, so all three use the
     * same wording.
     */
    private fun loginType(isAutoLogin: Boolean): String {
        return if (isAutoLogin) LOGIN_TYPE_AUTO else LOGIN_TYPE_MANUAL
    }
}
