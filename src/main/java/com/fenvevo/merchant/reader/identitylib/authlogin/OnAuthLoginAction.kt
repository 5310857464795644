/*
 * Outcomes an auth login attempt can report: a request error wrapping LoginFlowError,
 * cancellation, missing result data, or success carrying a token string.
 */
package com.fenvevo.merchant.reader.identitylib.authlogin

import com.fenvevo.identity.auth.api.sso.model.response.error.LoginFlowError

sealed interface OnAuthLoginAction {

    data class AuthRequestError(
        val loginFlowError: LoginFlowError,
    ) : OnAuthLoginAction

    object AuthCancelled : OnAuthLoginAction

    object NullDataFailure : OnAuthLoginAction

    data class Succeeded(val token: String) : OnAuthLoginAction
}
