/*
 * Registers the authentication feature in a Koin container: a Retrofit client built from the auth
 * environment URL, storage, repository, request builders, token providers and a token exchanger.
 * Two feature flags each pick one of two implementations, one for the token exchange request
 * provider and one for the token provider. Both candidates are registered under their concrete
 * classes so the selectors can resolve either one. OkHttpClient, Moshi and the auth contracts are
 * resolved with get but are not declared here, so they must already be in the container.
 * authKoinModules merges the four private modules into a single Module to load.
 */
package com.fenvevo.identity.auth.implementation.di

import com.squareup.moshi.Moshi
import com.fenvevo.identity.auth.api.contracts.AuthEnvironmentContract
import com.fenvevo.identity.auth.api.contracts.AuthFeatureFlagsContract
import com.fenvevo.identity.auth.api.contracts.AuthLoggingContract
import com.fenvevo.identity.auth.api.sso.provider.AuthRequestProvider
import com.fenvevo.identity.auth.api.token.exchanger.TokenExchanger
import com.fenvevo.identity.auth.api.token.provider.ImpersonationTokenProvider
import com.fenvevo.identity.auth.api.token.provider.RefreshTokenProvider
import com.fenvevo.identity.auth.api.token.provider.TokenProvider
import com.fenvevo.identity.auth.implementation.helper.TaskScheduler
import com.fenvevo.identity.auth.implementation.sso.data.AppAuthRepository
import com.fenvevo.identity.auth.implementation.sso.data.AuthRepository
import com.fenvevo.identity.auth.implementation.sso.data.migration.LoginMigrationHintApi
import com.fenvevo.identity.auth.implementation.sso.data.storage.AuthPreferencesManager
import com.fenvevo.identity.auth.implementation.sso.data.storage.AuthStorage
import com.fenvevo.identity.auth.implementation.sso.dpop.DPoPTokenExchangeRequestProvider
import com.fenvevo.identity.auth.implementation.sso.manager.DefaultTokenExchangeRequestProvider
import com.fenvevo.identity.auth.implementation.sso.manager.TokenExchangeRequestProvider
import com.fenvevo.identity.auth.implementation.sso.provider.AppAuthRequestProvider
import com.fenvevo.identity.auth.implementation.token.AppAuthImpersonationTokenProvider
import com.fenvevo.identity.auth.implementation.token.AppAuthTokenProvider
import com.fenvevo.identity.auth.implementation.token.AppRefreshTokenProvider
import com.fenvevo.identity.auth.implementation.token.exchanger.TokenExchangerImpl
import net.openid.appauth.AuthorizationService
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Included by authKoinModules but declares nothing, so it adds no definitions.
 */
private val commonModule = module {
}

private val networkModule = module {
    // Being a single, the base URL is read from authEnvironment once, on first resolution, and
    // later changes to the environment do not reach this Retrofit instance.
    single<Retrofit> {
        createRetrofit(
            httpClient = get<OkHttpClient>(),
            moshi = get<Moshi>(),
            authEnvironmentContract = get<AuthEnvironmentContract>(),
        )
    }
}

private val dpopModule = module {
    // Neither is bound to TokenExchangeRequestProvider; they are only reachable by concrete class
    // through the flag-based factory below.
    singleOf(::DefaultTokenExchangeRequestProvider)
    singleOf(::DPoPTokenExchangeRequestProvider)
}

private val authModule = module {
    // The bind makes requests for AuthStorage and for AuthPreferencesManager return the same
    // singleton.
    singleOf(::AuthPreferencesManager) { bind<AuthStorage>() }

    // A factory, so each injection gets a new service proxy, all created from the one shared
    // Retrofit.
    factory<LoginMigrationHintApi> { buildApiService(get<Retrofit>(), LoginMigrationHintApi::class.java) }
    singleOf(::AppAuthRepository) {
        bind<AuthRepository>()
    }

    singleOf(::AppAuthRequestProvider) {
        bind<AuthRequestProvider>()
    }
    singleOf(::TaskScheduler)

    single<AuthorizationService> {
        AuthorizationService(androidContext())
    }

    // A factory, so useDPoPRefreshTokens is checked again on every resolution. For example, with
    // the flag true the DPoP singleton is returned, and after the flag turns false the default
    // singleton is returned instead.
    factory<TokenExchangeRequestProvider> {
        getTokenExchangeRequestProvider(
            featureFlagsContract = get<AuthFeatureFlagsContract>(),
            defaultRequestProvider = get<DefaultTokenExchangeRequestProvider>(),
            dpopRequestProvider = get<DPoPTokenExchangeRequestProvider>(),
        )
    }

    // A single, so useImpersonationSessions is read only once, on first resolution. Flipping the
    // flag afterwards does not swap the provider for this container.
    single<TokenProvider> {
        getTokenProvider(
            featureFlagsContract = get<AuthFeatureFlagsContract>(),
            defaultAuthTokenProvider = get<AppAuthTokenProvider>(),
            impersonationTokenProvider = get<AppAuthImpersonationTokenProvider>(),
        )
    }
    // Registered without a binding so the flag-based single above is the only TokenProvider
    // definition.
    singleOf(::AppAuthTokenProvider)
    // Exposed as ImpersonationTokenProvider whatever the impersonation flag says.
    singleOf(::AppAuthImpersonationTokenProvider) {
        bind<ImpersonationTokenProvider>()
    }
    single<RefreshTokenProvider> {
        // Receives whichever TokenProvider the flag selected when that single was first created.
        AppRefreshTokenProvider(
            get<TokenProvider>(),
            get<TaskScheduler>(),
            get<AuthRepository>(),
            get<AuthLoggingContract>(),
        )
    }
    // A new exchanger is built for each injection; its dependencies come from the singletons
    // above.
    factoryOf(::TokenExchangerImpl) { bind<TokenExchanger>() }
}

fun authKoinModules(): Module = module {
    includes(commonModule, networkModule, dpopModule, authModule)
}

private fun createRetrofit(
    httpClient: OkHttpClient,
    moshi: Moshi,
    authEnvironmentContract: AuthEnvironmentContract,
): Retrofit {
    // Retrofit rejects a base URL whose path does not end in '/', so authUrl must end with one or
    // building this client throws.
    return Retrofit.Builder()
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .baseUrl(authEnvironmentContract.authEnvironment.authUrl)
        .client(httpClient)
        .build()
}

/**
 * Keeps the Class token explicit so the factory can state the concrete service interface.
 */
private fun <T> buildApiService(retrofit: Retrofit, apiClazz: Class<T>): T {
    return retrofit.create(apiClazz)
}

// Uses the DPoP-bound request provider only when DPoP refresh tokens are enabled.
private fun getTokenExchangeRequestProvider(
    featureFlagsContract: AuthFeatureFlagsContract,
    defaultRequestProvider: DefaultTokenExchangeRequestProvider,
    dpopRequestProvider: DPoPTokenExchangeRequestProvider,
): TokenExchangeRequestProvider {
    return if (featureFlagsContract.useDPoPRefreshTokens()) {
        dpopRequestProvider
    } else {
        defaultRequestProvider
    }
}

// Uses the impersonation-aware token provider only when impersonation sessions are enabled.
private fun getTokenProvider(
    featureFlagsContract: AuthFeatureFlagsContract,
    defaultAuthTokenProvider: AppAuthTokenProvider,
    impersonationTokenProvider: AppAuthImpersonationTokenProvider,
): TokenProvider {
    return if (featureFlagsContract.useImpersonationSessions()) {
        impersonationTokenProvider
    } else {
        defaultAuthTokenProvider
    }
}
