/*
 * Exposes one unscoped binding that satisfies FetchSoloHybridDelegatedTokenUseCase with its Stub,
 * for components that list this module explicitly.
 */
package com.fenvevo.reader.sdk.di.dagger.modules.stubs

import com.fenvevo.merchant.reader.hybridFwUpdate.FetchSoloHybridDelegatedTokenUseCase
import com.fenvevo.merchant.reader.hybridFwUpdate.stub.FetchSoloHybridDelegatedTokenUseCaseStub

import dagger.Binds
import dagger.Module
import dagger.hilt.migration.DisableInstallInCheck

@Module
@DisableInstallInCheck
interface DaggerSoloHybridSDKModule {
    @Binds
    fun bindSoloHybridDelegatedTokenUseCaseStub(soloHybridDelegatedTokenUseCaseStub: FetchSoloHybridDelegatedTokenUseCaseStub): FetchSoloHybridDelegatedTokenUseCase
}
