/*
 * Creates the IdentityNonceAPI through buildApiService on the Retrofit instance registered in the
 * calling scope. Lookup parameters are unused.
 */
package com.fenvevo.identity.auth.implementation.di

import com.fenvevo.identity.auth.implementation.sso.dpop.IdentityNonceAPI
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import retrofit2.Retrofit

internal object IdentityNonceApiDefinition : (Scope, ParametersHolder) -> IdentityNonceAPI {
    override fun invoke(scope: Scope, parameters: ParametersHolder): IdentityNonceAPI {
        return scope.get<Retrofit>().buildApiService(IdentityNonceAPI::class.java)
    }
}
