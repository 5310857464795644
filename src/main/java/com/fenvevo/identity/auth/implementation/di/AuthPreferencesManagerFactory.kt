/*
 * Creates an AuthPreferencesManager for Koin from a context and the freshAuthStateProvider found
 * in the scope, ignoring the parameters holder.
 */
package com.fenvevo.identity.auth.implementation.di

import com.fenvevo.identity.auth.implementation.sso.data.storage.AuthPreferencesManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class AuthPreferencesManagerFactory : (Scope, ParametersHolder) -> Any {

    override fun invoke(
            scope: Scope,
            holder: ParametersHolder
    ): Any {
        return AuthPreferencesManager(
                context = scope.get(),
                freshAuthStateProvider = scope.get()
        )
    }
}
