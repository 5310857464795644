/*
 * Builds an AppAuthImpersonationTokenProvider for Koin by resolving all nine of its collaborators
 * from the given scope. The parameters holder is never read, so parameters passed at resolution
 * have no effect.
 */
package com.fenvevo.identity.auth.implementation.di

import com.fenvevo.identity.auth.implementation.token.AppAuthImpersonationTokenProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class AppAuthImpersonationTokenProviderFactory : (Scope, ParametersHolder) -> Any {

    override fun invoke(scope: Scope, holder: ParametersHolder): Any {
        // Each scope.get() takes its type from the named constructor parameter, so every one of
        // these types must be registered, or resolution fails.
        return AppAuthImpersonationTokenProvider(
                authorizationService = scope.get(),
                authStorage = scope.get(),
                authRepository = scope.get(),
                loggingContract = scope.get(),
                authErrorHelper = scope.get(),
                invalidTokenContract = scope.get(),
                tokenExchangeRequestProvider = scope.get(),
                eventCoordinator = scope.get(),
                coroutinesDispatcherProvider = scope.get()
        )
    }
}
