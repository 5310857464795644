/*
 * Registers the authentication layer with Koin: a migration hint API built from Retrofit, AppAuth
 * storage, request managers, token providers and one AuthorizationService limited to listed
 * browsers. Some singletons are built eagerly at startup. The generic token interfaces resolve to
 * the same instances as their AppAuth classes. A second module supplies a TaskScheduler.
 */
package com.fenvevo.identity.auth.implementation.di

import com.fenvevo.identity.auth.api.token.provider.RefreshTokenProvider
import com.fenvevo.identity.auth.api.token.provider.TokenProvider
import com.fenvevo.identity.auth.implementation.helper.TaskScheduler
import com.fenvevo.identity.auth.implementation.helper.migration.AppAuthMigrationHelper
import com.fenvevo.identity.auth.implementation.sso.data.AppAuthRepository
import com.fenvevo.identity.auth.implementation.sso.data.migration.LoginMigrationHintApi
import com.fenvevo.identity.auth.implementation.sso.data.storage.AuthPreferencesManager
import com.fenvevo.identity.auth.implementation.sso.manager.AppAuthRequestManager
import com.fenvevo.identity.auth.implementation.sso.manager.TokenExchangeRequestProvider
import com.fenvevo.identity.auth.implementation.sso.provider.AppAuthRequestProvider
import com.fenvevo.identity.auth.implementation.token.AppAuthForceRefreshTokenProvider
import com.fenvevo.identity.auth.implementation.token.AppAuthImpersonationTokenProvider
import com.fenvevo.identity.auth.implementation.token.AppAuthTokenProvider
import com.fenvevo.identity.auth.implementation.token.exchanger.TokenExchanger
import com.fenvevo.identity.auth.implementation.token.exchanger.TokenExchangerImpl
import java.util.concurrent.Executors
import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthorizationService
import net.openid.appauth.browser.BrowserAllowList
import net.openid.appauth.browser.VersionedBrowserMatcher
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.createdAtStart
import org.koin.core.module.dsl.factoryOf
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module
import retrofit2.Retrofit

@Suppress("MaxLineLength")
internal val authModule = module {
    // A new API proxy is made on each injection from the Retrofit instance in the Koin graph, and
    // resolution fails if no Retrofit is registered.
    factory<LoginMigrationHintApi> {
        get<Retrofit>().create(LoginMigrationHintApi::class.java)
    }

    // createdAtStart makes Koin construct this eagerly when it starts, so constructor failures
    // surface at startup instead of on first use.
    singleOf(::AppAuthRepository) { createdAtStart() }

    singleOf(::AuthPreferencesManager) { createdAtStart() }

    singleOf(::AppAuthRequestManager) { createdAtStart() }

    factoryOf(::AppAuthMigrationHelper)

    singleOf(::AppAuthRequestProvider) { createdAtStart() }

    singleOf(::AppAuthTokenProvider)

    singleOf(::AppAuthForceRefreshTokenProvider)

    singleOf(::AppAuthImpersonationTokenProvider) { createdAtStart() }

    // This delegates to the concrete singleton, so TokenProvider and AppAuthTokenProvider
    // injections share one instance and its state.
    single<TokenProvider> {
        get<AppAuthTokenProvider>()
    }

    single<RefreshTokenProvider> {
        get<AppAuthForceRefreshTokenProvider>()
    }

    // Only the three listed browser matchers may host the authorization flow.
    single {
        AuthorizationService(
            androidContext(),
            AppAuthConfiguration.Builder()
                .setBrowserMatcher(
                    BrowserAllowList(
                        VersionedBrowserMatcher.SAMSUNG_CUSTOM_TAB,
                        VersionedBrowserMatcher.CHROME_CUSTOM_TAB,
                        VersionedBrowserMatcher.CHROME_BROWSER,
                    ),
                )
                .build(),
        )
    }

    // Both arguments are resolved by type from the graph, and a new provider is built on each
    // injection.
    factory {
        TokenExchangeRequestProvider(
            clientConfiguration = get(),
            sessionStore = get(),
        )
    }

    // A fresh instance is bound under TokenExchanger, so consumers inject the interface.
    factoryOf(::TokenExchangerImpl) { bind<TokenExchanger>() }
}

internal val commonModule = module {
    factory {
        // Each injection creates a new single-threaded executor, so tasks submitted to one
        // scheduler run serially on its own thread.
        TaskScheduler(Executors.newSingleThreadScheduledExecutor())
    }
}
