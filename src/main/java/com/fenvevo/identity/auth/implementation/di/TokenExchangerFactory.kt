/*
 * Creates a TokenExchangerImpl for Koin by resolving the repository, AppAuth authorization
 * service, token provider and error helper by explicit type; params is never read.
 */
package com.fenvevo.identity.auth.implementation.di

import com.fenvevo.identity.auth.implementation.helper.AuthErrorHelper
import com.fenvevo.identity.auth.implementation.sso.data.AuthRepository
import com.fenvevo.identity.auth.implementation.token.AppAuthTokenProvider
import com.fenvevo.identity.auth.implementation.token.exchanger.TokenExchangerImpl
import net.openid.appauth.AuthorizationService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class TokenExchangerFactory : (Scope, ParametersHolder) -> Any {

    override fun invoke(scope: Scope, params: ParametersHolder): Any {
        val authRepository = scope.get<AuthRepository>()
        val authService = scope.get<AuthorizationService>()
        val appAuthTokenProvider = scope.get<AppAuthTokenProvider>()
        val errorHelper = scope.get<AuthErrorHelper>()
        // These arguments are positional, so their order must match TokenExchangerImpl's
        // constructor parameters.
        return TokenExchangerImpl(authRepository, authService, appAuthTokenProvider, errorHelper)
    }
}
