/*
 * Koin definition function for DefaultTokenExchangeRequestProvider. It reads nothing from the
 * scope or the parameters and constructs a new instance on every call.
 */
package com.fenvevo.identity.auth.implementation.di

import com.fenvevo.identity.auth.implementation.sso.manager.DefaultTokenExchangeRequestProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object DefaultTokenExchangeRequestProviderDefinition :
    (Scope, ParametersHolder) -> DefaultTokenExchangeRequestProvider {
        override fun invoke(
            scope: Scope,
            parameters: ParametersHolder
        ): DefaultTokenExchangeRequestProvider {
            return DefaultTokenExchangeRequestProvider()
        }
    }
