package com.fenvevo.identity.auth.api.sso.model.response.error

sealed class TokenError : AuthError() {
    /**
     * SDK is in an unrecoverable state.
     */
    object UnrecoverableError : TokenError() {
        /**
         * Returning the object itself makes a deserialized copy the same instance, so equality and
         * when checks still match.
         */
        private fun readResolve(): Any = UnrecoverableError
    }

    /**
     * Generic error that can be caused to a wide variety of points in the flow.
     */
    object GenericError : TokenError() {
        private fun readResolve(): Any = GenericError
    }

    /**
     * Network error while executing token flow.
     */
    object NetworkError : TokenError() {
        private fun readResolve(): Any = NetworkError
    }
}
