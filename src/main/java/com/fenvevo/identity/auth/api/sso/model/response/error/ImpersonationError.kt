/*
 * Singleton impersonation auth errors; each readResolve returns its object, so a deserialized copy
 * resolves back to that one instance.
 */
package com.fenvevo.identity.auth.api.sso.model.response.error

sealed class ImpersonationError : AuthError() {
    object ImpersonationRequiredError : TokenError() {
        private fun readResolve(): Any = ImpersonationRequiredError
    }

    object NoActiveMainSessionError : ImpersonationError() {
        private fun readResolve(): Any = NoActiveMainSessionError
    }

    object UnavailableOperationError : ImpersonationError() {
        private fun readResolve(): Any = UnavailableOperationError
    }
}
