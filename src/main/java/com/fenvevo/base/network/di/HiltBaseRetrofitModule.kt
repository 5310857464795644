/*
 * Provides one shared Retrofit instance for the singleton component, built from the injected
 * OkHttp client and the current environment's API gateway URL.
 */
package com.fenvevo.base.network.di

import com.fenvevo.core.system.environment.EnvironmentHandler

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

import okhttp3.OkHttpClient

import retrofit2.Retrofit

@InstallIn(SingletonComponent::class)
@Module
interface HiltBaseRetrofitModule {

    companion object {
        /**
         * The base URL is read once, when Hilt first builds this singleton, so a later change to
         * currentEnvironment does not reach this instance.
         */
        @Singleton
        @Provides
        fun provideBaseRetrofit(
            okHttpClient: OkHttpClient,
            environmentHandler: EnvironmentHandler,
        ): Retrofit = Retrofit.Builder()
            .baseUrl(environmentHandler.currentEnvironment.apiGatewayUrl)
            .client(okHttpClient)
            .build()
    }
}
