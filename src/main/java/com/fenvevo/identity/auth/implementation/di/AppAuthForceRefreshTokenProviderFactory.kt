/*
 * Builds an AppAuthForceRefreshTokenProvider by resolving its seven dependencies from a Koin
 * scope, in the shape of a Koin definition function.
 */
package com.fenvevo.identity.auth.implementation.di

import com.fenvevo.identity.auth.api.contracts.AuthLoggingContract
import com.fenvevo.identity.auth.api.contracts.InvalidTokenContract
import com.fenvevo.identity.auth.implementation.helper.AuthErrorHelper
import com.fenvevo.identity.auth.implementation.helper.CoroutinesDispatcherProvider
import com.fenvevo.identity.auth.implementation.sso.data.AuthRepository
import com.fenvevo.identity.auth.implementation.sso.manager.TokenExchangeRequestProvider
import com.fenvevo.identity.auth.implementation.token.AppAuthForceRefreshTokenProvider
import net.openid.appauth.AuthorizationService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Implementing the (Scope, ParametersHolder) function type lets an instance stand in wherever a
 * definition lambda is expected.
 */
class AppAuthForceRefreshTokenProviderFactory : (Scope, ParametersHolder) -> Any {
    /**
     * Arguments are positional, so their order must match the provider's constructor, and each get
     * fails if its type has no registered definition.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = AppAuthForceRefreshTokenProvider(
        scope.get<AuthorizationService>(),
        scope.get<AuthRepository>(),
        scope.get<AuthLoggingContract>(),
        scope.get<AuthErrorHelper>(),
        scope.get<InvalidTokenContract>(),
        scope.get<TokenExchangeRequestProvider>(),
        scope.get<CoroutinesDispatcherProvider>(),
    )
}
