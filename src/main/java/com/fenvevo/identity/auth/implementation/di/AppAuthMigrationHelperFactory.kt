/*
 * Koin definition function that creates an AppAuthMigrationHelper from the scope's request manager
 * and auth repository, ignoring any parameters passed at resolution.
 */
package com.fenvevo.identity.auth.implementation.di

import com.fenvevo.identity.auth.implementation.helper.migration.AppAuthMigrationHelper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class AppAuthMigrationHelperFactory : (Scope, ParametersHolder) -> Any {

    override fun invoke(
            scope: Scope,
            holder: ParametersHolder
    ): Any {
        return AppAuthMigrationHelper(
                authRequestManager = scope.get(),
                authRepository = scope.get()
        )
    }
}
