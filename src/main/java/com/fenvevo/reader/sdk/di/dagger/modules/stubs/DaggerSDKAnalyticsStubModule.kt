/*
 * Wires analytics, remote-config, observability, attribution and login-tracking interfaces to Stub
 * implementations for the SDK's Dagger graph. The abstract @Binds methods alias each interface to
 * an injected Stub class, while the companion's @Provides methods build the AppsFlyer Stubs and
 * the Mixpanel provider directly. All but the two OpenTelemetry bindings are @Singleton, so any
 * component that includes this module must itself be @Singleton-scoped. Optimizely is bound once
 * and then re-exposed as two narrower interfaces, so all three share one instance.
 */
package com.fenvevo.reader.sdk.di.dagger.modules.stubs

import com.fenvevo.analyticskit.Analytics
import com.fenvevo.analyticskit.RemoteConfig
import com.fenvevo.appsflyer.api.AppsFlyer
import com.fenvevo.appsflyer.api.AppsFlyerCampaignManager
import com.fenvevo.appsflyer.api.AppsFlyerCampaignManagerStub
import com.fenvevo.appsflyer.api.AppsFlyerConversionAttributes
import com.fenvevo.appsflyer.api.AppsFlyerConversionAttributesStub
import com.fenvevo.appsflyer.api.AppsFlyerDeeplinkManager
import com.fenvevo.appsflyer.api.AppsFlyerDeeplinkManagerStub
import com.fenvevo.appsflyer.api.AppsFlyerRemoteConfig
import com.fenvevo.appsflyer.api.AppsFlyerRemoteConfigStub
import com.fenvevo.appsflyer.api.AppsFlyerStub
import com.fenvevo.base.analytics.observability.FirebaseWrapper
import com.fenvevo.base.analytics.observability.ObservabilityWrapper
import com.fenvevo.base.analytics.observability.exporters.otel.OtelConfigurator
import com.fenvevo.base.analytics.observability.exporters.otel.OtelOkhttpFactory
import com.fenvevo.base.analytics.tracking.MixpanelAnalyticsProvider
import com.fenvevo.base.analytics.tracking.UserPropertiesHandler
import com.fenvevo.identity.login.observability.LoginFlowTracker
import com.fenvevo.identity.login.stub.StubLoginFlowTracker
import com.fenvevo.merchant.activation.NotifyFirstTransactionSuccessUseCase
import com.fenvevo.merchant.reader.monitoring.cube.JsonRpcLogger
import com.fenvevo.merchant.reader.monitoring.cube.JsonRpcLoggerStub
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi
import com.fenvevo.merchant.reader.monitoring.reader.stub.ReaderCoreObservabilityAdapterStub
import com.fenvevo.merchant.reader.monitoring.reader.stub.ReaderObservabilityAdapterStub
import com.fenvevo.merchant.reader.tracking.stub.AnalyticsTrackerStub
import com.fenvevo.merchant.reader.tracking.stub.FirebaseWrapperStub
import com.fenvevo.merchant.reader.tracking.stub.NotifyFirstTransactionSuccessUseCaseStub
import com.fenvevo.merchant.reader.tracking.stub.ObservabilityWrapperStub
import com.fenvevo.merchant.reader.tracking.stub.OptimizelyStub
import com.fenvevo.merchant.reader.tracking.stub.OtelConfiguratorStub
import com.fenvevo.merchant.reader.tracking.stub.OtelOkhttpFactoryStub
import com.fenvevo.merchant.reader.tracking.stub.RemoteConfigurationStub
import com.fenvevo.merchant.reader.tracking.stub.UserPropertiesHandlerStub
import com.fenvevo.optimizely.Optimizely
import com.fenvevo.optimizely.OptimizelyAnalytics
import com.fenvevo.optimizely.OptimizelyRemoteConfig
import com.fenvevo.reader.core.tracking.ReaderCoreObservabilityAdapterApi

import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.migration.DisableInstallInCheck

import javax.inject.Singleton

@Module
@DisableInstallInCheck
interface DaggerSDKAnalyticsStubModule {

    @Binds
    @Singleton
    fun bindAnalytics(
        authManager: AnalyticsTrackerStub,
    ): Analytics

    @Binds
    @Singleton
    fun bindRemoteConfig(
        authManager: RemoteConfigurationStub,
    ): RemoteConfig

    @Binds
    @Singleton
    fun bindObservabilityWrapper(
        observabilityWrapperStub: ObservabilityWrapperStub,
    ): ObservabilityWrapper

    @Binds
    @Singleton
    fun bindFirebaseWrapper(
        firebaseWrapperStub: FirebaseWrapperStub,
    ): FirebaseWrapper

    @Binds
    @Singleton
    fun bindOptimizely(
        optimizelyStub: OptimizelyStub,
    ): Optimizely

    @Binds
    @Singleton
    fun bindUserPropertiesHandler(
        userPropertiesHandlerStub: UserPropertiesHandlerStub,
    ): UserPropertiesHandler

    @Binds
    @Singleton
    fun bindFirstTransactionSuccessManager(
        firstTransactionSuccessManagerStub: NotifyFirstTransactionSuccessUseCaseStub,
    ): NotifyFirstTransactionSuccessUseCase

    @Binds
    @Singleton
    fun bindReaderObservabilityAdapterStub(
        readerObservabilityAdapterStub: ReaderObservabilityAdapterStub,
    ): ReaderObservabilityAdapterApi

    @Binds
    @Singleton
    fun bindReaderCoreObservabilityAdapterStub(
        readerCoreObservabilityAdapterStub: ReaderCoreObservabilityAdapterStub,
    ): ReaderCoreObservabilityAdapterApi

    @Binds
    @Singleton
    fun bindJsonRpcLoggerStub(
        jsonRpcLoggerStub: JsonRpcLoggerStub,
    ): JsonRpcLogger

    /**
     * Aliases OptimizelyRemoteConfig to the Optimizely binding rather than to a class, so the
     * request resolves to OptimizelyStub through bindOptimizely; this compiles only while
     * Optimizely is a subtype of OptimizelyRemoteConfig.
     */
    @Binds
    @Singleton
    fun provideOptimizelyRemoteConfig(
        opt: Optimizely,
    ): OptimizelyRemoteConfig

    /**
     * Same aliasing for OptimizelyAnalytics, so analytics and remote-config consumers get the very
     * same OptimizelyStub instance.
     */
    @Binds
    @Singleton
    fun provideOptimizelyAnalytics(
        opt: Optimizely,
    ): OptimizelyAnalytics

    @Binds
    @Singleton
    fun bindLoginFlowTracker(
        loginFlowTracker: StubLoginFlowTracker,
    ): LoginFlowTracker

    /**
     * No scope here, so unless OtelConfiguratorStub declares its own, each injection point gets a
     * new instance; the same holds for the OkHttp factory binding below.
     */
    @Binds
    fun bindOtelConfiguration(
        otelAppConfigurator: OtelConfiguratorStub,
    ): OtelConfigurator

    @Binds
    fun bindOtelOkhttpFactory(
        otelOkhttpFactoryStub: OtelOkhttpFactoryStub,
    ): OtelOkhttpFactory

    companion object {

        @Provides
        @Singleton
        fun provideAppsFlyer(): AppsFlyer = AppsFlyerStub()

        @Provides
        @Singleton
        fun provideAppsFlyerCampaignManager(): AppsFlyerCampaignManager = AppsFlyerCampaignManagerStub()

        @Provides
        @Singleton
        fun provideAppsFlyerConversionAttributes(): AppsFlyerConversionAttributes = AppsFlyerConversionAttributesStub()

        @Provides
        @Singleton
        fun provideAppsFlyerDeeplinkManager(): AppsFlyerDeeplinkManager = AppsFlyerDeeplinkManagerStub()

        @Provides
        @Singleton
        fun provideAppsFlyerRemoteConfig(): AppsFlyerRemoteConfig = AppsFlyerRemoteConfigStub()

        /**
         * Unlike the rest, this builds the concrete MixpanelAnalyticsProvider itself rather than a
         * Stub, through its no-argument constructor.
         */
        @Provides
        @Singleton
        fun provideMixpanelAnalyticsProvider(): MixpanelAnalyticsProvider = MixpanelAnalyticsProvider()
    }
}
