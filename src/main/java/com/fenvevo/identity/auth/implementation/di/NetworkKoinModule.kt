/*
 * Provides one Retrofit for the graph, built by createRetrofit from the injected OkHttpClient,
 * Moshi and auth environment.
 */
package com.fenvevo.identity.auth.implementation.di

import com.squareup.moshi.Moshi
import com.fenvevo.identity.auth.api.contracts.AuthEnvironmentContract
import okhttp3.OkHttpClient
import org.koin.dsl.module
import retrofit2.Retrofit

internal val networkModule = module {
    // As a single, it is built on first request and then shared by every consumer.
    single<Retrofit> {
        val client = get<OkHttpClient>()
        val moshi = get<Moshi>()

        val authEnvProvider = get<AuthEnvironmentContract>()

        createRetrofit(client, moshi, authEnvProvider)
    }
}
