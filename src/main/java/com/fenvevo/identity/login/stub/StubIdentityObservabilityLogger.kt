/*
 * Silent IdentityObservabilityLogger: each of the seven methods returns Unit and ignores its
 * arguments, so no identity event is recorded.
 */
package com.fenvevo.identity.login.stub

import com.fenvevo.identity.login.observability.IdentityObservabilityLogger
import javax.inject.Inject

class StubIdentityObservabilityLogger @Inject constructor() : IdentityObservabilityLogger {
    override fun logLoginMobileSteps(
        isAutoLogin: Boolean, step: String, country: String?, isSuccess: Boolean, isNewAuthLogin: Boolean, error: Throwable?
    ) = Unit
    override fun logAccessTokenCheck(isSuccessful: Boolean) = Unit
    override fun logException(name: String, throwable: Throwable) = Unit
    override fun logFailedAuth(errorDomain: Throwable?) = Unit
    override fun logInvalidTokenCallback() = Unit
    override fun logLogout() = Unit
    override fun logOpenLoginForInvalidToken() = Unit
}
