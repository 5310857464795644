/*
 * Closed set of singleton login-flow errors, so a when over LoginFlowError can be exhaustive; each
 * readResolve keeps deserialized values identical.
 */
package com.fenvevo.identity.auth.api.sso.model.response.error

sealed class LoginFlowError : AuthError() {
    object GenericError : LoginFlowError() {
        private fun readResolve(): Any = GenericError
    }

    object NetworkError : LoginFlowError() {
        private fun readResolve(): Any = NetworkError
    }

    object InvalidToken : LoginFlowError() {
        private fun readResolve(): Any = InvalidToken
    }

    object LocationPermissionDenied : LoginFlowError() {
        private fun readResolve(): Any = LocationPermissionDenied
    }
}
