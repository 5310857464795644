/*
 * Failures that carry no data are singleton data objects, so they compare with == and match
 * directly in when. Only AuthRequestError carries a LoginFlowError. Because the class is sealed, a
 * when over it needs no else branch.
 */
package com.fenvevo.identity.auth.api.sso.model.response.error

/** Why a login, signup or migration request failed. */
sealed class AuthRequestException : AuthError() {
    data object CallerActivityIsNotInitialized : AuthRequestException()

    data object CallerActivityIsNotActive : AuthRequestException()

    data object FailedToGetMigrationHint : AuthRequestException()

    data object AuthRequestActivityResultIsCancelled : AuthRequestException()

    data object AuthRequestActivityResultDataIsNull : AuthRequestException()

    data class AuthRequestError(val error: LoginFlowError) : AuthRequestException()
}
