/*
 * Creates an AppAuthTokenProvider from the same seven scope-resolved dependencies as the
 * force-refresh factory, shaped as a Koin definition function.
 */
package com.fenvevo.identity.auth.implementation.di

import com.fenvevo.identity.auth.api.contracts.AuthLoggingContract
import com.fenvevo.identity.auth.api.contracts.InvalidTokenContract
import com.fenvevo.identity.auth.implementation.helper.AuthErrorHelper
import com.fenvevo.identity.auth.implementation.helper.CoroutinesDispatcherProvider
import com.fenvevo.identity.auth.implementation.sso.data.AuthRepository
import com.fenvevo.identity.auth.implementation.sso.manager.TokenExchangeRequestProvider
import com.fenvevo.identity.auth.implementation.token.AppAuthTokenProvider
import net.openid.appauth.AuthorizationService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Being a (Scope, ParametersHolder) -> Any function, this class can be handed to Koin as a
 * definition.
 */
class AppAuthTokenProviderFactory : (Scope, ParametersHolder) -> Any {
    /**
     * The declared return type narrows Any to AppAuthTokenProvider, and the positional arguments
     * must follow its constructor order.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = AppAuthTokenProvider(
        scope.get<AuthorizationService>(),
        scope.get<AuthRepository>(),
        scope.get<AuthLoggingContract>(),
        scope.get<AuthErrorHelper>(),
        scope.get<InvalidTokenContract>(),
        scope.get<TokenExchangeRequestProvider>(),
        scope.get<CoroutinesDispatcherProvider>(),
    )
}
