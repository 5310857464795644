/*
 * Binds the SDK's identity contracts (token providers, auth requests, feature flags, login success
 * handling, tracing, logging and permissions) to Stub classes. The first five bindings are
 * @Singleton and share one instance per component; the tracer, logger and permissions bindings are
 * unscoped.
 */
package com.fenvevo.reader.sdk.di.dagger.modules.stubs

import com.fenvevo.base.common.login.OnLoginSuccessUseCase
import com.fenvevo.identity.auth.api.contracts.AuthFeatureFlagsContract
import com.fenvevo.identity.auth.api.sso.provider.AuthRequestProvider
import com.fenvevo.identity.auth.api.token.provider.ImpersonationTokenProvider
import com.fenvevo.identity.auth.api.token.provider.RefreshTokenProvider
import com.fenvevo.identity.login.observability.IdentityObservabilityLogger
import com.fenvevo.identity.login.observability.LoginTracer
import com.fenvevo.identity.login.stub.StubAuthFeatureFlags
import com.fenvevo.identity.login.stub.StubAuthRequestProvider
import com.fenvevo.identity.login.stub.StubIdentityObservabilityLogger
import com.fenvevo.identity.login.stub.StubImpersonationTokenProvider
import com.fenvevo.identity.login.stub.StubLoginTracer
import com.fenvevo.base.common.login.StubOnLoginSuccessUseCase
import com.fenvevo.identity.login.stub.StubPermissionsProvider
import com.fenvevo.identity.login.stub.StubRefreshTokenProvider
import com.fenvevo.permissions.api.PermissionsProvider

import dagger.Binds
import dagger.Module
import dagger.hilt.migration.DisableInstallInCheck

import javax.inject.Singleton

@Module
@DisableInstallInCheck
interface DaggerSDKIdentityStubModule {
    @Binds
    @Singleton
    fun bindImpersonationTokenProvider(impersonationTokenProvider: StubImpersonationTokenProvider): ImpersonationTokenProvider

    @Binds
    @Singleton
    fun bindAuthRequestProvider(authRequestProvider: StubAuthRequestProvider): AuthRequestProvider

    @Binds
    @Singleton
    fun bindRefreshTokenProvider(refreshTokenProvider: StubRefreshTokenProvider): RefreshTokenProvider

    @Binds
    @Singleton
    fun bindOnLoginSuccessUseCase(stubOnLoginSuccessUseCase: StubOnLoginSuccessUseCase): OnLoginSuccessUseCase

    @Binds
    @Singleton
    fun bindAuthFeatureFlagContract(authFeatureFlags: StubAuthFeatureFlags): AuthFeatureFlagsContract

    @Binds
    fun bindLoginTracer(stub: StubLoginTracer): LoginTracer

    @Binds
    fun bindIdentityObservabilityLogger(stub: StubIdentityObservabilityLogger): IdentityObservabilityLogger

    @Binds
    fun bindPermissionsProvider(stub: StubPermissionsProvider): PermissionsProvider
}
