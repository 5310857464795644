/*
 * Turns AppAuth authorization exceptions into this module's login-flow and token error types, with
 * a generic fallback for anything unrecognised.
 */
package com.fenvevo.identity.auth.implementation.helper

import com.fenvevo.identity.auth.api.sso.model.response.error.LoginFlowError
import com.fenvevo.identity.auth.api.sso.model.response.error.TokenError
import net.openid.appauth.AuthorizationException

internal class AuthErrorHelper {

    /**
     * Each branch compares the exception against a predefined AppAuth constant, so null or any
     * unlisted error yields GenericError.
     */
    fun getLoginFlowErrorFromException(ex: AuthorizationException?) = when (ex) {
        AuthorizationException.GeneralErrors.NETWORK_ERROR -> LoginFlowError.NetworkError
        AuthorizationException.GeneralErrors.ID_TOKEN_VALIDATION_ERROR -> LoginFlowError.InvalidToken
        else -> LoginFlowError.GenericError
    }

    /**
     * Takes any Throwable, so non-AppAuth failures and null also end up as GenericError.
     */
    fun getTokenErrorFromException(throwable: Throwable?) = when (throwable) {
        AuthorizationException.GeneralErrors.NETWORK_ERROR -> TokenError.NetworkError
        AuthorizationException.TokenRequestErrors.CLIENT_ERROR,
        AuthorizationException.TokenRequestErrors.INVALID_REQUEST, ->
            TokenError.UnrecoverableError

        else -> TokenError.GenericError
    }
}
