/*
 * Registers the DPoP token-exchange and nonce types in Koin as factories, so each injection builds
 * a fresh instance with constructor arguments resolved from the graph.
 */
package com.fenvevo.identity.auth.implementation.di

import com.fenvevo.identity.auth.implementation.sso.dpop.DPoPProvider
import com.fenvevo.identity.auth.implementation.sso.dpop.DPoPTokenExchangeRequestProvider
import com.fenvevo.identity.auth.implementation.sso.dpop.IdentityNonceAPI
import com.fenvevo.identity.auth.implementation.sso.manager.DefaultTokenExchangeRequestProvider
import org.koin.core.module.dsl.factoryOf
import org.koin.dsl.module
import retrofit2.Retrofit

internal val dpopModule = module {
    factoryOf(::DPoPTokenExchangeRequestProvider)

    factoryOf(::DefaultTokenExchangeRequestProvider)

    // Retrofit generates this API's implementation from the graph's Retrofit instance, a new one
    // per injection.
    factory<IdentityNonceAPI> { get<Retrofit>().create(IdentityNonceAPI::class.java) }

    factoryOf(::DPoPProvider)
}
