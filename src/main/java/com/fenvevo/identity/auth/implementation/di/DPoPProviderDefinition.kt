/*
 * Koin definition function that builds a DPoPProvider around the IdentityNonceAPI resolved from
 * the calling scope. Any lookup parameters are ignored.
 */
package com.fenvevo.identity.auth.implementation.di

import com.fenvevo.identity.auth.implementation.sso.dpop.DPoPProvider
import com.fenvevo.identity.auth.implementation.sso.dpop.IdentityNonceAPI
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object DPoPProviderDefinition : (Scope, ParametersHolder) -> DPoPProvider {
    override fun invoke(scope: Scope, parameters: ParametersHolder): DPoPProvider {
        return DPoPProvider(
            scope.get<IdentityNonceAPI>(),
        )
    }
}
