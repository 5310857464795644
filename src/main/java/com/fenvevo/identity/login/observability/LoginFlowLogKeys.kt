/*
 * Holds the string constants that the login observability loggers use as event and metric names,
 * label keys and label values. Keys, values and names share this one object, so a key and a value
 * can look alike while playing different roles.
 */
package com.fenvevo.identity.login.observability

internal object LoginFlowLogKeys {

    // Log Keys
    const val KEY_ACTION = "action"
    /**
     * The error code is sent as a string label, not a number.
     */
    const val KEY_ERROR_CODE = "error_code"
    const val KEY_ERROR_DESCRIPTION = "error_description"
    const val KEY_SCREEN = "screen"
    const val KEY_VIEW = "view"
    const val KEY_ERROR = "error"

    // Mobile Login Related Keys
    const val KEY_AUTH_TYPE = "auth_type"
    /**
     * Same text as the literal error_reason key in the token-refresh logger.
     */
    const val LOG_ERROR_REASON = "error_reason"
    const val LOG_FAILED_STEP = "failed_step"
    const val LOG_AUTO_LOGIN = "auto_login"
    const val LOG_SUCCESS = "success"
    const val LOG_METHOD = "method"
    const val LOGIN_VERSION = "login_version"
    /**
     * One of these two becomes login_version, chosen by isNewAuthLogin.
     */
    const val LOG_VALUE_CUBE = "cube"
    const val LOG_VALUE_APP_AUTH = "app_auth"

    // Values
    const val AUTH_TYPE_SSO = "sso"
    const val AUTH_TYPE_IN_APP = "in_app"
    const val VIEW_LOGIN = "login"
    const val VIEW_SIGNUP = "signup"
    const val VIEW_MAIN = "main"
    const val VIEW_PRE_AUTH = "preauth"
    const val VIEW_COMPLETE_PROFILE = "complete_profile"
    const val ACTION_START = "start"
    const val ACTION_PRESENT = "present"
    const val ACTION_AUTH_FINISHED = "auth_finished"
    const val ACTION_AUTH_CANCELED = "auth_canceled"
    const val ACTION_SIGNUP_CLICKED = "signup_clicked"
    const val ACTION_INVALID_TOKEN_CALLBACK = "invalid_token_callback"
    const val ACTION_OPEN_LOGIN_FOR_INVALID_TOKEN = "open_login_for_invalid_token"
    const val ACTION_LOGIN_CLICKED = "login_clicked"
    const val ACTION_LOGOUT_CLICKED = "logout_clicked"
    const val CUBE_LOGIN_STEP = "cubeLogin"
    /**
     * Sent as failed_step by logFailedAuth.
     */
    const val AUTH_LOGIN_STEP = "auth"

    // Tracking Keys
    const val LOGIN_FLOW = "login_flow"
    /**
     * Each of these serves as both an event name and a metric name.
     */
    const val SIGNUP_FLOW = "signup_flow"
    const val LOGOUT_FLOW = "logout_flow"
    /**
     * Label key whose value is the isSSOLoginActivity flag.
     */
    const val KEY_IS_REFACTORED_LOGIN = "is_refactored_login"
    const val LOGIN_REFACTOR = "login_refactor"
}
