/*
 * Creates an AppAuthRequestManager for Koin from seven dependencies in the scope, each typed by
 * its named constructor parameter; the holder is ignored.
 */
package com.fenvevo.identity.auth.implementation.di

import com.fenvevo.identity.auth.implementation.sso.manager.AppAuthRequestManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class AppAuthRequestManagerFactory : (Scope, ParametersHolder) -> Any {

    override fun invoke(
            scope: Scope,
            holder: ParametersHolder
    ): Any {
        // AuthRequestManagerBinding can add AuthRequestManager as a secondary type to the
        // definition that uses this factory.
        return AppAuthRequestManager(
                authorizationService = scope.get(),
                authRepository = scope.get(),
                configurationProvider = scope.get(),
                loggingContract = scope.get(),
                authErrorHelper = scope.get(),
                tokenExchangeRequestProvider = scope.get(),
                coroutinesDispatcherProvider = scope.get()
        )
    }
}
