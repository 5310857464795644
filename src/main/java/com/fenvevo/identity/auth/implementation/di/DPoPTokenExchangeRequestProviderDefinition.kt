/*
 * Koin definition function that builds the DPoP token exchange request provider from
 * scope-resolved dependencies.
 */
package com.fenvevo.identity.auth.implementation.di

import com.fenvevo.identity.auth.api.contracts.AuthLoggingContract
import com.fenvevo.identity.auth.implementation.sso.dpop.DPoPProvider
import com.fenvevo.identity.auth.implementation.sso.dpop.DPoPTokenExchangeRequestProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object DPoPTokenExchangeRequestProviderDefinition :
    (Scope, ParametersHolder) -> DPoPTokenExchangeRequestProvider {
        override fun invoke(scope: Scope, parameters: ParametersHolder): DPoPTokenExchangeRequestProvider {
            // Both dependencies are looked up each time this runs. A missing binding for either
            // shows up as a Koin resolution error at that point, not when the module loads.
            return DPoPTokenExchangeRequestProvider(
                scope.get<DPoPProvider>(),
                scope.get<AuthLoggingContract>(),
            )
        }
    }
