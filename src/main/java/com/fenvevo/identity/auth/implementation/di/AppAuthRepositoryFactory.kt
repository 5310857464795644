/*
 * Creates an AppAuthRepository for Koin, taking its configuration client, storage, dispatcher
 * provider and migration hint API from the scope; the holder's parameters are unused.
 */
package com.fenvevo.identity.auth.implementation.di

import com.fenvevo.identity.auth.implementation.sso.data.AppAuthRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class AppAuthRepositoryFactory : (Scope, ParametersHolder) -> Any {

    override fun invoke(
            scope: Scope,
            holder: ParametersHolder
    ): Any {
        return AppAuthRepository(
                configurationClient = scope.get(),
                authStorage = scope.get(),
                coroutinesDispatcherProvider = scope.get(),
                loginMigrationHintApi = scope.get()
        )
    }
}
