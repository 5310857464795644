/*
 * Creates an AppAuthRequestProvider for Koin by combining the request manager, repository and
 * migration helper from the scope; parameters passed at resolution are ignored.
 */
package com.fenvevo.identity.auth.implementation.di

import com.fenvevo.identity.auth.implementation.sso.provider.AppAuthRequestProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class AppAuthRequestProviderFactory : (Scope, ParametersHolder) -> Any {

    override fun invoke(
            scope: Scope,
            holder: ParametersHolder
    ): Any {
        return AppAuthRequestProvider(
                authRequestManager = scope.get(),
                authRepository = scope.get(),
                appAuthMigrationHelper = scope.get()
        )
    }
}
